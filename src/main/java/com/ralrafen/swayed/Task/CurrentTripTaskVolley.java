/*
 * Asks the server which trip, if any, the signed-in driver is on, and brings the app back to the
 * screen that matches it. The constructor reads the package version code, checks connectivity and
 * the shared CommonFunction.CTT guard, then queues a Volley POST. The reply fills the str_ fields,
 * and moveToPostFunction turns the booking status into static CommonFunction state, a saved driver
 * and location status, and an activity launch. Status "1" first reports the driver as on the way
 * through onthewayMethod. CurrentTripUsingVolley and the inner Task apply the same status mapping
 * to a GET endpoint, with a different reply shape and an AsyncTask call.
 */
package com.ralrafen.swayed.Task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrafen.swayed.Activity.MainActivity;
import com.ralrafen.swayed.Activity.Startride;
import com.ralrafen.swayed.Activity.appupdate;
import com.ralrafen.swayed.Activity.arrived_picuplocation;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Services.driverstatustaskservice;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.MyApplication;
import com.ralrafen.swayed.Support.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance does all of its work from its constructor, and callers get no separate start
 * method. The parsed trip data stays in this instance's fields until a status handler copies it
 * into CommonFunction statics. The Volley listeners and Task are inner classes, so they read and
 * write those same fields.
 */
public class CurrentTripTaskVolley {

    public CurrentTrip_Response res = null;
    Context con;
    /**
     * Built from con in the constructor, before any request is queued, so the callbacks can use
     * it. They use it to dismiss the progress view, to save the driver and location status, and to
     * hold the notes text.
     */
    CommonFunction commonFunction;
    /**
     * str_driverId is posted as driverId and handed to the on-the-way calls. str_versonCode is
     * this package's version code as decimal text and is posted as versionCode. A reply with
     * errorCode 3, or success 9 in the GET variant, leads to the appupdate screen.
     */
    String str_driverId = "", str_versonCode = "";

    String JSON_URL_CTTV = "";
    /**
     * Trip fields are written by whichever parser runs and then read by the status handlers. Each
     * parser writes only the keys it knows. After a CurrentTrip reply, fields such as str_lname,
     * str_picLM, str_estFare and str_carType keep their earlier values, which start out empty.
     */
    String str_cusRandom = "", str_cusPhone = "", str_fname = "", str_lname = "";
    String str_pickAdd = "", str_dropAdd = "", str_picLM = "", str_dropLM = "";
    String str_pickNotes = "", str_dropNotes = "", str_pLat = "", str_pLng = "";
    String str_dLat = "", str_dLng = "", str_pDate = "", str_pTime = "";
    /**
     * str_bStatus starts as "123", the value the status mapping answers by setting onoffbtnId and
     * driver_status to 1. So if a fresh instance never stores a parsed status, for example after
     * an empty product array in CurrentTripUsingVolley, the mapping still lands on that state.
     */
    String str_estDistance = "", str_estFare = "", str_bStatus = "123", str_distance = "", str_bookRefId = "";
    String str_totDistance = "", str_totDuration = "", str_totFare = "", str_totalWait = "";
    String str_driverPickAdd = "", str_driverDropAdd = "", str_curDistance = "", str_curWait = "";
    String str_curDuration = "", str_curFare = "", str_carType = "", str_cardType = "";
    String str_payType = "", str_bookingType = "", str_orderId = "", str_arrived_sound = "";
    String TAG = "CurrentTripTaskVolley";

    /**
     * Holds the raw errorCode text from the CurrentTrip reply. It is parsed with Integer.parseInt
     * again in each branch test, so "0", "1", "2" and "3" each pick one branch and any other
     * number picks none.
     */
    String str_result = "";
    /**
     * Filled from the "tracking" key of the CurrentTrip reply, alongside the other result fields.
     */
    String str_tracking = "";

    /**
     * id must not be null, since id.toString() is called on it at once. If the package lookup
     * fails, the NameNotFoundException is logged, no request is sent, and the CTT guard is left as
     * it was.
     */
    public CurrentTripTaskVolley(Context c, CurrentTrip_Response res, String id) {
        this.res = res;
        this.con = c;
        this.str_driverId = id.toString();
        commonFunction = new CommonFunction(con);
        try {
            // Reads this app's own versionCode with no extra flags. For example, version code 42
            // is stored as the text "42" and posted as versionCode=42.
            int versionCode = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
            System.out.println("Version code " + versionCode);
            str_versonCode = String.valueOf(versionCode);
            // The skip branch needs both values to be empty. str_versonCode comes from
            // String.valueOf of an int, so here it holds at least one digit, and control goes to
            // the else branch whatever the driver id is.
            if(str_driverId.equals("")&& str_versonCode.equals(""))
            {
                System.out.println("CTT if= = "+str_driverId + "Version code"+ str_versonCode );

            }else{

                System.out.println("CTT driver id= = "+str_driverId );
                // Connectivity is checked before the guard is touched. With no network only a
                // toast is shown and CTT keeps its value, so a later instance can still start a
                // request.
                if (CommonFunction.isInternetOn()) {
                    try {
                        // CommonFunction.CTT is a process-wide guard that keeps a second
                        // current-trip request from starting. It is cleared here before sending
                        // and set back to true at the start of onResponse or onErrorResponse. An
                        // instance created while the flag is false only logs and sends nothing.
                        if (CommonFunction.CTT) {
                            CommonFunction.CTT=false;
                            CurrentTrip();
                        } else {
                            System.out.println("ctt already ruuning");
                        }
                    } catch (Exception e) {
                        // An exception while queueing leaves CTT false, because only the two
                        // Volley callbacks in CurrentTrip set it back to true.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(con, con.getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only the message is logged. The constructor then returns with no request queued.
            Log.e("Version code error",e.getMessage());
        }

    }

    /**
     * Builds and queues one form POST for the driver's current trip. Volley calls exactly one of
     * the two listeners per request, after its retry policy is used up. That is why both listeners
     * reset the shared guard before doing anything else.
     */
    private void CurrentTrip() {

        // The address is the shared base URL joined to the current-trip path. Both come from
        // CommonFunction statics, so changing either one moves every request built here.
        String JSON_URL = CommonFunction.BASEURL+CommonFunction.php_currenttrip;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The guard is reset before parsing, so a body that throws
                            // JSONException still releases it for the next request. A failed
                            // request releases it in onErrorResponse.
                            CommonFunction.CTT=true;
                            // The body must be a JSON object. A non-JSON body throws JSONException
                            // here, before dismissTProgress runs, and the catch only prints the
                            // stack trace.
                            JSONObject jsonObj = new JSONObject(response);
                            System.out.println(TAG +" CurrentTrip response - " + response);
                            // The progress view is dismissed only after the body parses. A reply
                            // that is not JSON leaves the progress view showing.
                            commonFunction.dismissTProgress();
                            // getString returns a numeric JSON value as text, so {"errorCode":0}
                            // gives "0". A non-numeric code, such as an empty string, makes
                            // Integer.parseInt throw NumberFormatException, and the JSONException
                            // catch below does not handle it.
                            str_result = jsonObj.getString("errorCode");
                            System.out.print(TAG +" CurrentTrip result" + str_result);
                            // Code 1 only prints the Message text and changes no state. If the
                            // Message key is missing, the JSONException is caught and printed.
                            if (Integer.parseInt(str_result) == 1) {
                                System.out.println(TAG +jsonObj.getString("Message").toString());
                            } else if (Integer.parseInt(str_result) == 0) {
                                // Every key is read with getString, so one missing key throws
                                // JSONException and moveToPostFunction is never reached. Fields
                                // assigned before the missing key keep their new values, and those
                                // after it keep the old ones.
                                JSONObject result_innerObj= jsonObj.getJSONObject("results");
                                    str_cusRandom = result_innerObj.getString("customerId");
                                    str_fname = result_innerObj.getString("customerName");
                                    str_cusPhone = result_innerObj.getString("customerMobile");
                                    str_pickAdd = result_innerObj.getString("pickupLocation");
                                    str_dropAdd = result_innerObj.getString("dropoffLocation");
                                    str_pLat = result_innerObj.getString("pickLatitude");
                                    str_pLng = result_innerObj.getString("pickLongitude");
                                    str_dLat = result_innerObj.getString("dropLatitude");
                                    str_dLng = result_innerObj.getString("dropLongitude");
                                    str_pDate = result_innerObj.getString("pickDate");
                                    str_pTime = result_innerObj.getString("pickTime");
                                    // This value picks the branch in moveToPostFunction: "123",
                                    // "1", "3", "4" or "5". Any other text makes that method do
                                    // nothing.
                                    str_bStatus = result_innerObj.getString("bstatus");
                                    str_tracking = result_innerObj.getString("tracking");
                                    str_bookRefId = result_innerObj.getString("bookingId");
                                    str_bookingType = result_innerObj.getString("bookingType");
                                    str_cardType = result_innerObj.getString("cardType");
                                    str_payType = result_innerObj.getString("payType");
                                    str_arrived_sound = result_innerObj.getString("arrivedSound");
                                    str_driverPickAdd = result_innerObj.getString("driverPick");
                                    str_driverDropAdd = result_innerObj.getString("driverDrop");
                                    str_curDistance = result_innerObj.getString("currentDistance");
                                    str_curWait = result_innerObj.getString("currentWaiting");
                                    str_curDuration = result_innerObj.getString("currentDuration");
                                    commonFunction.notes = result_innerObj.getString("notes");
                                // Runs only after every key above was read, so the status handlers
                                // always see a complete set of fields from this one reply.
                                moveToPostFunction();

                            } else if (Integer.parseInt(str_result) == 2) {
                                System.out.println(TAG +jsonObj.getString("Message").toString());
                                // Code 2 sets the same two statics, both to 1, that the status
                                // "123" branch sets, with no screen change.
                                CommonFunction.onoffbtnId = 1;
                                CommonFunction.driver_status = 1;

                            } else if (Integer.parseInt(str_result) == 3) {
                                System.out.println(TAG +jsonObj.getString("Message").toString());
                                // The update screen opens only while
                                // driverstatustaskservice.running is true. con must then be an
                                // Activity, because the cast for finish() throws
                                // ClassCastException otherwise, and that exception is not caught
                                // here. FLAG_ACTIVITY_NEW_TASK lets startActivity work even when
                                // con is not an Activity.
                                if(driverstatustaskservice.running)
                                {
                                    Intent i = new Intent(con, appupdate.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    con.startActivity(i);
                                    ((Activity) con).finish();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonFunction.CTT=true;

                        // The error type only picks a log line, and a NoConnectionError is dropped
                        // without one. Apart from Volley's retry policy and the guard reset, no
                        // error leads to a retry, a toast or any state change.
                        if (error instanceof NoConnectionError) {
                        } else if (error instanceof TimeoutError) {
                            System.out.println("TimeoutError");
                        } else if (error instanceof ServerError) {
                            System.out.println("ServerError");
                        } else if (error instanceof AuthFailureError) {
                            System.out.println("AuthFailureError");
                        } else if (error instanceof NetworkError) {
                            System.out.println("NetworkError");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("driverId", str_driverId);
                map.put("applicationName", "DRIVER");
                map.put("versionCode", str_versonCode);
                System.out.println(TAG +" CurrentTrip inputs " + map);
                return map;
            }
        };
        // The first attempt waits 5000 ms. With Volley's default of one retry and a multiplier of
        // 1, the retry waits 5000 + 5000 × 1 = 10000 ms. A server that never answers therefore
        // holds the CTT guard for about 15 seconds before onErrorResponse releases it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // VolleySingleton supplies the queue that onthewayMethod also uses. No handle to this
        // request is kept, so nothing in this class can cancel it.
        VolleySingleton.getInstance(con).addToRequestQueue(stringRequest);


    }

    /**
     * Maps str_bStatus to app state. "123" sets onoffbtnId and driver_status to 1, "1" starts the
     * on-the-way call, and "3", "4" and "5" restore a trip screen. Any other status changes
     * nothing. It reads only fields, so it must run after the reply parser has filled them.
     */
    private void moveToPostFunction() {
        // equals is case- and space-sensitive, so a status such as " 3" or "03" matches no branch.
        if (str_bStatus.equals("123")) {

            CommonFunction.onoffbtnId = 1;
            CommonFunction.driver_status = 1;
        }

        /*--Driver on the way code start here---*/
        else if (str_bStatus.equals("1")) {
            // Connectivity is checked again because onthewayMethod sends a second request. With no
            // network, only a toast is shown and none of the case 3 state is applied.
            if (CommonFunction.isInternetOn()) {
                // Passes the customer id, booking id and driver id. onthewayMethod posts only the
                // booking id, and its parameters shadow these three fields of the same names.
                onthewayMethod(str_cusRandom,str_bookRefId,str_driverId);
            } else {
                Toast.makeText(con, con.getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
            }
        }

         /*----------case3 start here----------*/

        else if (str_bStatus.equals("3")) {

            // Case 3 sets its statics before any coordinate is parsed. If Double.parseDouble below
            // throws on a blank or non-numeric value, the catch only logs it. MyService is already
            // stopped and onoffbtnId is already 3, but no activity is started and no status is
            // saved.
            try {
                // The same two steps, clearing running_serv and stopping MyService, open cases 3,
                // 4 and 5 as well as both on-the-way success paths.
                MyService.running_serv = false;
                con.stopService(new Intent(con, MyService.class));
                CommonFunction.navId = 0;
                CommonFunction.onoffbtnId = 3;
                CommonFunction.driver_status = 2;
                CommonFunction.markerid = 1;
                CommonFunction.navButnId = 1;
                System.out.println("ontheway piclatlng ="+str_pLat+str_pLng);
                CommonFunction.userid=str_cusRandom.toString();
                if (str_pLat != null && str_pLng != null) {
                    // Coordinates arrive as text: a pickLatitude of "10.5" becomes 10.5 in cuslat,
                    // while an empty string throws NumberFormatException and jumps to the catch.
                    CommonFunction.cuslat=Double.parseDouble(str_pLat);
                    // commonFunction.cuslat and the similar names in these prints reach the static
                    // fields just assigned through CommonFunction, so they print the new values.
                    System.out.println("ontheway cf.cuslat="+commonFunction.cuslat);
                    CommonFunction.cuslng=Double.parseDouble(str_pLng);
                    System.out.println("ontheway cf.cuslng="+commonFunction.cuslng);
                    CommonFunction.droplat=Double.parseDouble(str_dLat);
                    System.out.println("ontheway\tcf.droplat ="+commonFunction.droplat);
                    CommonFunction.droplng=Double.parseDouble(str_dLng);
                    System.out.println("ontheway cf.droplng="+commonFunction.droplng);
                    CommonFunction.picloc=str_pickAdd.toString();
                    System.out.println("ontheway cf.picloc="+commonFunction.picloc);
                    CommonFunction.droploc=str_dropAdd.toString();
                    System.out.println("ontheway cf.droploc="+commonFunction.droploc);
                    CommonFunction.bookingRef=str_bookRefId;
                    System.out.println("ontheway cf.bookingRef="+commonFunction.bookingRef);
                    CommonFunction.cusfname=str_fname;
                    System.out.println("ontheway cf.cusfname="+commonFunction.cusfname);
                    CommonFunction.pictime=str_pTime;
                    System.out.println("ontheway cf.pictime="+commonFunction.pictime);
                    CommonFunction.picdate=str_pDate;
                    System.out.println("ontheway cf.picdate="+commonFunction.picdate);
                    CommonFunction.cusphn=str_cusPhone;
                    System.out.println("ontheway cf.cusphn="+commonFunction.cusphn);
                    CommonFunction.bookingType=str_bookingType;
                    System.out.println("ontheway cf.bookingType="+commonFunction.bookingType);
                    CommonFunction.cardType=str_cardType;
                    System.out.println("ontheway cf.cusName="+commonFunction.cardType);
                    CommonFunction.payType=str_payType;
                    System.out.println("ontheway cf.cusPhone="+commonFunction.payType);
                    // The customer picture address is api_dpCus with the customer id appended. For
                    // a customer id "c9" it is api_dpCus followed directly by "c9", with no
                    // separator added.
                    CommonFunction.cusDpUrl=CommonFunction.api_dpCus+str_cusRandom;
                    System.out.println("ontheway cf.cusDpUrl="+commonFunction.cusDpUrl);
                    // Resets MainActivity.count and clears MainActivity.locthdrun before the trip
                    // screen is opened. Cases 4 and 5 and both on-the-way success paths do the
                    // same.
                    MainActivity.count = 0;
                    MainActivity.locthdrun = false;
                    // The saved driver status is "busy" with code "2", which matches driver_status
                    // 2 set above. The saved location status equals the booking status being
                    // restored, "3" here.
                    commonFunction.saveDriverStatus("busy", "2");
                    commonFunction.saveLocationStatus("3");
                    Intent browserIntent = new Intent(con, arrived_picuplocation.class);
                    // NEW_TASK is needed when con is not an Activity. REORDER_TO_FRONT brings an
                    // arrived_picuplocation already in the task to the front instead of stacking a
                    // second copy.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    con.startActivity(browserIntent);
                }
            } catch (Exception e) {
                // Only the exception message is printed. Whatever statics were set before the
                // failing line keep their new values.
                System.out.println("CTTV 3 Exception = " +e.getMessage());
            }

        }

            /*----------case4 start here----------*/

        else if (str_bStatus.equals("4")) {

            // Differs from case 3 by setting onoffbtnId 4 and emrgstart 0 and by opening
            // Startride. It does not set markerid.
            try {
                MyService.running_serv = false;
                con.stopService(new Intent(con, MyService.class));
                CommonFunction.navId = 0;
                CommonFunction.onoffbtnId = 4;
                CommonFunction.emrgstart=0;
                CommonFunction.driver_status = 2;
                CommonFunction.navButnId = 1;
                System.out.println("arraived piclatlng ="+str_pLat+str_pLng);
                CommonFunction.userid=str_cusRandom.toString();
                if (str_pLat != null && str_pLng != null) {
                    CommonFunction.cuslat=Double.parseDouble(str_pLat);
                    System.out.println("arraived cf.cuslat="+commonFunction.cuslat);
                    CommonFunction.cuslng=Double.parseDouble(str_pLng);
                    System.out.println("arraived cf.cuslng="+commonFunction.cuslng);
                    CommonFunction.droplat=Double.parseDouble(str_dLat);
                    System.out.println("arraived\tcf.droplat ="+commonFunction.droplat);
                    CommonFunction.droplng=Double.parseDouble(str_dLng);
                    System.out.println("arraived cf.droplng="+commonFunction.droplng);
                    CommonFunction.picloc=str_pickAdd.toString();
                    System.out.println("arraived cf.picloc="+commonFunction.picloc);
                    CommonFunction.droploc=str_dropAdd.toString();
                    System.out.println("arraived cf.droploc="+commonFunction.droploc);
                    CommonFunction.bookingRef=str_bookRefId;
                    System.out.println("arraived cf.bookingRef="+commonFunction.bookingRef);
                    CommonFunction.cusfname=str_fname;
                    System.out.println("arraived cf.cusfname="+commonFunction.cusfname);
                    CommonFunction.pictime=str_pTime;
                    System.out.println("arraived cf.pictime="+commonFunction.pictime);
                    CommonFunction.picdate=str_pDate;
                    System.out.println("arraived cf.picdate="+commonFunction.picdate);
                    CommonFunction.cusphn=str_cusPhone;
                    System.out.println("arraived cf.cusphn="+commonFunction.cusphn);
                    CommonFunction.bookingType=str_bookingType;
                    System.out.println("arraived cf.bookingType="+commonFunction.bookingType);
                    CommonFunction.cardType=str_cardType;
                    System.out.println("ontheway cf.cusName="+commonFunction.cardType);
                    CommonFunction.payType=str_payType;
                    System.out.println("ontheway cf.cusPhone="+commonFunction.payType);
                    CommonFunction.cusDpUrl=CommonFunction.api_dpCus+str_cusRandom;
                    System.out.println("ontheway cf.cusDpUrl="+commonFunction.cusDpUrl);
                    MainActivity.count = 0;
                    MainActivity.locthdrun = false;
                    commonFunction.saveDriverStatus("busy", "2");
                    commonFunction.saveLocationStatus("4");
                    // Startride is started with only NEW_TASK, so no reorder flag applies here,
                    // unlike case 3.
                    Intent browserIntent = new Intent(con, Startride.class);
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The extras are result = "4" and cf_emergency = 0, read back through the
                    // instance from the static emrgstart just set. Case 5 sends "5" and 1.
                    browserIntent.putExtra("result", str_bStatus);
                    browserIntent.putExtra("cf_emergency", commonFunction.emrgstart);
                    System.out.println("resulstatus"+str_bStatus+","+commonFunction.emrgstart);
                    con.startActivity(browserIntent);
                }
            } catch (Exception e) {
                System.out.println("CTTV 4 Exception = " +e.getMessage());
            }

        }

            /*----------case5 start here----------*/

        else if (str_bStatus.equals("5")) {

            // Like case 4, but emrgstart is 1 and markerid is set. The running figures are also
            // restored: Pickup_Add from driverPick, lastDis from currentDistance, and lastDur and
            // lastWat kept as text.
            try {
                MyService.running_serv = false;
                con.stopService(new Intent(con, MyService.class));
                System.out.println("start=="+str_bStatus);
                CommonFunction.navId = 0;
                CommonFunction.onoffbtnId = 4;
                CommonFunction.emrgstart=1;
                CommonFunction.driver_status = 2;
                CommonFunction.markerid = 1;
                System.out.println("pppp"+str_pLat+str_pLng);
                CommonFunction.userid=str_cusRandom.toString();
                if (str_pLat != null && str_pLng != null) {
                    CommonFunction.cuslat=Double.parseDouble(str_pLat);
                    System.out.println("endride cf.cuslat="+commonFunction.cuslat);
                    CommonFunction.cuslng=Double.parseDouble(str_pLng);
                    System.out.println("endride cf.cuslng="+commonFunction.cuslng);
                    CommonFunction.droplat=Double.parseDouble(str_dLat);
                    System.out.println("endride\tcf.droplat ="+commonFunction.droplat);
                    CommonFunction.droplng=Double.parseDouble(str_dLng);
                    System.out.println("endride cf.droplng="+commonFunction.droplng);
                    CommonFunction.picloc=str_pickAdd.toString();
                    System.out.println("endride cf.picloc="+commonFunction.picloc);
                    CommonFunction.droploc=str_dropAdd.toString();
                    System.out.println("endride cf.droploc="+commonFunction.droploc);
                    CommonFunction.bookingRef=str_bookRefId;
                    System.out.println("endride cf.bookingRef="+commonFunction.bookingRef);
                    CommonFunction.cusfname=str_fname;
                    System.out.println("endride cf.cusfname="+commonFunction.cusfname);
                    CommonFunction.pictime=str_pTime;
                    System.out.println("endride cf.pictime="+commonFunction.pictime);
                    CommonFunction.picdate=str_pDate;
                    System.out.println("endride cf.picdate="+commonFunction.picdate);
                    CommonFunction.cusphn=str_cusPhone;
                    System.out.println("endride cf.cusphn="+commonFunction.cusphn);
                    CommonFunction.bookingType=str_bookingType;
                    System.out.println("endride cf.bookingType="+commonFunction.bookingType);
                    CommonFunction.cardType=str_cardType;
                    System.out.println("endride cf.cusName="+commonFunction.cardType);
                    CommonFunction.payType=str_payType;
                    System.out.println("endride cf.cusPhone="+commonFunction.payType);
                    CommonFunction.cusDpUrl=CommonFunction.api_dpCus+str_cusRandom;
                    System.out.println("endride cf.cusDpUrl="+commonFunction.cusDpUrl);
                    MainActivity.count = 0;
                    // The driver's own pickup address from driverPick goes into Pickup_Add, which
                    // is separate from picloc, the customer pickup text set above.
                    CommonFunction.Pickup_Add =str_driverPickAdd.toString();
                    System.out.println("commen function add==="+commonFunction.Pickup_Add);
                    CommonFunction.cusphn=str_cusPhone;
                    System.out.println("endride cf.cusphn="+commonFunction.cusphn);
                    // currentDistance must be numeric text: "3.4" gives lastDis 3.4. An empty
                    // value throws here, after the coordinates and addresses are already stored,
                    // so no status is saved and Startride is not opened.
                    CommonFunction.lastDis=Double.parseDouble(str_curDistance);
                    CommonFunction.lastDur=str_curDuration;
                    CommonFunction.lastWat=str_curWait;
                    CommonFunction.bookingRef=str_bookRefId;
                    CommonFunction.cusDpUrl=CommonFunction.api_dpCus+str_cusRandom;
                    System.out.println("endride cf.cusDpUrl="+commonFunction.cusDpUrl);
                    System.out.println("lastdis"+commonFunction.lastDis+"lastdur"+commonFunction.lastDur+"waiting "+commonFunction.lastWat+commonFunction.droplat+""+commonFunction.droplng);


                    System.out.println("--ur-------URcf.onoffbtnId"+commonFunction.onoffbtnId+"cf.bkngid"+commonFunction.bkngid+"cf.userid"+commonFunction.userid+"cf.cuslat"+commonFunction.cuslat+"cf.cuslng"+commonFunction.cuslng+"cf.droplat"+commonFunction.droplat+"cf.droplng"+commonFunction.droplng);
                    MainActivity.locthdrun = false;
                    commonFunction.saveDriverStatus("busy", "2");
                    commonFunction.saveLocationStatus("5");
                    // Startride gets result "5" and cf_emergency 1. That pair is what tells this
                    // launch apart from case 4's "4" and 0.
                    Intent browserIntent = new Intent(con, Startride.class);
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserIntent.putExtra("result", str_bStatus);
                    browserIntent.putExtra("cf_emergency", commonFunction.emrgstart);
                    System.out.println("resulstatus"+str_bStatus+","+commonFunction.emrgstart);
                    con.startActivity(browserIntent);
                }
            } catch (Exception e) {
                System.out.println("CTTV 5 Exception = " +e.getMessage());
            }

        }

    }



    /**
     * Posts the booking id and, on errorCode 0, moves the app to the arrived-at-pickup state the
     * way case 3 does. The three final parameters shadow the fields of the same names, so the
     * listeners use these copies. All other trip data, such as the coordinates, still comes from
     * the fields.
     */
    private void onthewayMethod(final  String str_cusRandom, final String str_bookRefId, final  String str_driverId) {

        String JSON_URL = CommonFunction.BASEURL+CommonFunction.php_ontheway;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            System.out.println(TAG +" onthewayMethod response - " + response);
                            String errorCode = jsonObj.getString("errorCode");
                            System.out.print(TAG +" onthewayMethod result" + errorCode);
                            // Only errorCode 0 changes state. Code 1 and any other number do
                            // nothing, and a non-numeric code throws NumberFormatException, which
                            // this catch does not handle.
                            if (Integer.parseInt(errorCode) == 0) {

                                // Compared with case 3, this path leaves driver_status and
                                // cusDpUrl as they were. It also stores estfare, carType and
                                // arrived_sound. str_estFare and str_carType are filled only by
                                // CurrentTripUsingVolley, so after a CurrentTrip reply they hold
                                // this instance's earlier values, which start out empty.
                                try {
                                    MyService.running_serv = false;
                                    con.stopService(new Intent(con, MyService.class));
                                    CommonFunction.navId = 0;
                                    CommonFunction.onoffbtnId = 3;
                                    CommonFunction.markerid = 1;
                                    CommonFunction.navButnId = 1;
                                    System.out.println("ontheway piclatlng ="+str_pLat+str_pLng);
                                    CommonFunction.userid=str_cusRandom.toString();
                                    if (str_pLat != null && str_pLng != null) {
                                        CommonFunction.cuslat=Double.parseDouble(str_pLat);
                                        System.out.println("ontheway cf.cuslat="+commonFunction.cuslat);
                                        CommonFunction.cuslng=Double.parseDouble(str_pLng);
                                        System.out.println("ontheway cf.cuslng="+commonFunction.cuslng);
                                        CommonFunction.droplat=Double.parseDouble(str_dLat);
                                        System.out.println("ontheway\tcf.droplat ="+commonFunction.droplat);
                                        CommonFunction.droplng=Double.parseDouble(str_dLng);
                                        System.out.println("ontheway cf.droplng="+commonFunction.droplng);
                                        CommonFunction.picloc=str_pickAdd.toString();
                                        System.out.println("ontheway cf.picloc="+commonFunction.picloc);
                                        CommonFunction.droploc=str_dropAdd.toString();
                                        System.out.println("ontheway cf.droploc="+commonFunction.droploc);
                                        CommonFunction.bookingRef=str_bookRefId;
                                        System.out.println("ontheway cf.bookingRef="+commonFunction.bookingRef);
                                        CommonFunction.cusfname=str_fname;
                                        System.out.println("ontheway cf.cusfname="+commonFunction.cusfname);
                                        CommonFunction.pictime=str_pTime;
                                        System.out.println("ontheway cf.pictime="+commonFunction.pictime);
                                        CommonFunction.picdate=str_pDate;
                                        System.out.println("ontheway cf.picdate="+commonFunction.picdate);
                                        // estfare is copied from a field this request never fills.
                                        // Its value depends on what this instance parsed before.
                                        CommonFunction.estfare=str_estFare;
                                        System.out.println("ontheway cf.estfare="+commonFunction.estfare);
                                        CommonFunction.cusphn=str_cusPhone;
                                        System.out.println("ontheway cf.cusphn="+commonFunction.cusphn);
                                        CommonFunction.carType=str_carType;
                                        System.out.println("ontheway cf.carType="+commonFunction.carType);
                                        CommonFunction.bookingType=str_bookingType;
                                        System.out.println("ontheway cf.bookingType="+commonFunction.bookingType);
                                        CommonFunction.cardType=str_cardType;
                                        System.out.println("ontheway cf.cusName="+commonFunction.cardType);
                                        CommonFunction.payType=str_payType;
                                        System.out.println("ontheway cf.cusPhone="+commonFunction.payType);
                                        CommonFunction.arrived_sound=str_arrived_sound;
                                        MainActivity.count = 0;
                                        MainActivity.locthdrun = false;
                                        commonFunction.saveDriverStatus("busy", "2");
                                        commonFunction.saveLocationStatus("3");
                                        Intent browserIntent = new Intent(con, arrived_picuplocation.class);
                                        // Only FLAG_ACTIVITY_NEW_TASK is set, without the
                                        // REORDER_TO_FRONT used in case 3. Whether an existing
                                        // arrived_picuplocation is reused then depends on how that
                                        // activity is declared.
                                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        con.startActivity(browserIntent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } else if (Integer.parseInt(errorCode) == 1) {
                            } else {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error instanceof NoConnectionError) {
                        } else if (error instanceof TimeoutError) {
                            System.out.println("TimeoutError");
                        } else if (error instanceof ServerError) {
                            System.out.println("ServerError");
                        } else if (error instanceof AuthFailureError) {
                            System.out.println("AuthFailureError");
                        } else if (error instanceof NetworkError) {
                            System.out.println("NetworkError");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only bookingId goes into the form body. The customer id and driver id passed in
                // are kept for the success handler and are not sent.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("bookingId", str_bookRefId);
                System.out.println(TAG +" onthewayMethod inputs " + map);
                return map;
            }
        };
        // The timeout is 5000 ms, as for the current-trip request, with Volley's default retry
        // count and multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(con).addToRequestQueue(stringRequest);

    }

    /**
     * GET variant with a different reply shape: a "success" code of 0, 1 or 9, and trip data under
     * a "product" array with lower-case keys. It resets the guard on a reply just as CurrentTrip
     * does. It then applies the status mapping inline and uses the Task AsyncTask for status "1".
     */
    private void CurrentTripUsingVolley() {

        // The address comes from JSON_URL_CTTV, which this class does not assign beyond its empty
        // starting value.
        StringRequest jsonRequest = new StringRequest(Request.Method.GET, JSON_URL_CTTV, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The guard is reset before parsing, as in CurrentTrip, so a body that fails to
                // parse still lets the next request start.
                CommonFunction.CTT = true;
                System.out.println("CTTV resp" + response.toString());
                try {
                    JSONObject jobj = new JSONObject(response);
                    String resultValue = jobj.getString("success");
                    // success 0 sets onoffbtnId and driver_status to 1, the same result as code 2
                    // in CurrentTrip and as status "123".
                    if (Integer.parseInt(resultValue) == 0) {
                        System.out.println("CTTV 0" + jobj.getString("message").toString());
                        CommonFunction.onoffbtnId = 1;
                        CommonFunction.driver_status = 1;

                    } else if (Integer.parseInt(resultValue) == 1) {
                        // Each element overwrites the same fields, so only the last element's
                        // values remain. With two products whose bstatus values are "3" and "4",
                        // the "4" branch runs. An empty array leaves every field unchanged.
                        JSONArray jsonArray = jobj.getJSONArray("product");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A non-object element or a missing key throws JSONException partway
                            // through. Fields already overwritten from that element stay changed,
                            // and no status branch runs.
                            JSONObject obj = jsonArray.getJSONObject(i);
                            str_cusRandom = obj.getString("randamno");
                            System.out.println("CTTV  str_cusRandom= " + str_cusRandom);
                            str_cusPhone = obj.getString("phnum");
                            System.out.println("CTTV  str_cusPhone= " + str_cusPhone);
                            str_fname = obj.getString("fname");
                            System.out.println("CTTV  str_fname= " + str_fname);
                            str_lname = obj.getString("lname");
                            System.out.println("CTTV  str_lname= " + str_lname);
                            str_pickAdd = obj.getString("picklocation");
                            System.out.println("CTTV  str_pickAdd= " + str_pickAdd);
                            str_dropAdd = obj.getString("droplocation");
                            System.out.println("CTTV  str_dropAdd= " + str_dropAdd);
                            str_picLM = obj.getString("pickland");
                            System.out.println("CTTV  str_picLM= " + str_picLM);
                            str_dropLM = obj.getString("dropland");
                            System.out.println("CTTV  str_dropLM= " + str_dropLM);
                            str_pickNotes = obj.getString("paddnts");
                            System.out.println("CTTV  str_pickNotes= " + str_pickNotes);
                            str_dropNotes = obj.getString("daddnots");
                            System.out.println("CTTV  str_dropNotes= " + str_dropNotes);
                            str_pLat = obj.getString("picklatitude");
                            System.out.println("CTTV  str_pLat= " + str_pLat);
                            str_pLng = obj.getString("picklongtitude");
                            System.out.println("CTTV  str_pLng= " + str_pLng);
                            str_dLat = obj.getString("droplatitude");
                            System.out.println("CTTV  str_dLat= " + str_dLat);
                            str_dLng = obj.getString("droplongtitude");
                            System.out.println("CTTV  str_dLng= " + str_dLng);
                            str_pDate = obj.getString("pickdate");
                            System.out.println("CTTV  str_pDate= " + str_pDate);
                            str_pTime = obj.getString("picktime");
                            System.out.println("CTTV  str_pTime= " + str_pTime);
                            // The estimated distance and fare are read here. The fare, taken from
                            // the key "far", later goes into CommonFunction.estfare.
                            str_estDistance = obj.getString("distance");
                            System.out.println("CTTV  str_estDistance= " + str_estDistance);
                            str_estFare = obj.getString("far");
                            System.out.println("CTTV  str_estFare= " + str_estFare);
                            str_bStatus = obj.getString("bstatus");
                            System.out.println("CTTV  str_bStatus= " + str_bStatus);
                            str_bookRefId = obj.getString("referanceid");
                            System.out.println("CTTV  str_bookRefId= " + str_bookRefId);
                            str_totDistance = obj.getString("totdistance");
                            System.out.println("CTTV  str_totDistance= " + str_totDistance);
                            str_totDuration = obj.getString("totduration");
                            System.out.println("CTTV  str_totDuration= " + str_totDuration);
                            str_totFare = obj.getString("total");
                            System.out.println("CTTV  str_totFare= " + str_totFare);
                            str_totalWait = obj.getString("waitingtime");
                            System.out.println("CTTV  str_totalWait= " + str_totalWait);
                            str_driverPickAdd = obj.getString("driverpick");
                            System.out.println("CTTV  str_driverPickAdd= " + str_driverPickAdd);
                            str_driverDropAdd = obj.getString("driverdrop");
                            System.out.println("CTTV  str_driverDropAdd= " + str_driverDropAdd);
                            str_curDistance = obj.getString("curdist");
                            System.out.println("CTTV  str_curDistance= " + str_curDistance);
                            str_curWait = obj.getString("curwaittime");
                            System.out.println("CTTV  str_curWait= " + str_curWait);
                            str_curDuration = obj.getString("curdura");
                            System.out.println("CTTV  str_curDuration= " + str_curDuration);
                            str_curFare = obj.getString("curfare");
                            System.out.println("CTTV  str_curFare= " + str_curFare);
                            str_carType = obj.getString("cartype");
                            System.out.println("CTTV  str_carType= " + str_carType);
                            str_cardType = obj.getString("cardtyp");
                            System.out.println("CTTV  str_cardType= " + str_cardType);
                            str_payType = obj.getString("paymtype");
                            System.out.println("CTTV  str_payType= " + str_payType);
                            str_bookingType = obj.getString("bktype");
                            System.out.println("CTTV  str_bookingType= " + str_bookingType);
                            str_orderId = obj.getString("orderidd");
                            System.out.println("CTTV  str_orderId= " + str_orderId);
                            str_arrived_sound = obj.getString("arrived_sound");
                            System.out.println("CTTV arrived sound=" + str_arrived_sound);
                        }

                        // Same status mapping as moveToPostFunction, but it is written out in full
                        // here, so a change to one copy is not seen by the other.
                        if (str_bStatus.equals("123")) {
                            CommonFunction.onoffbtnId = 1;
                            CommonFunction.driver_status = 1;
                        }
                        /*--Driver on the way code start here---*/
                        else if (str_bStatus.equals("1")) {
                            if (CommonFunction.isInternetOn()) {
                                // A new Task is created on each call because an AsyncTask instance
                                // can run only once. The ids are passed as varargs in the order
                                // doInBackground reads them: customer, booking, driver.
                                new Task(con).execute(str_cusRandom, str_bookRefId, str_driverId);
                            } else {
                                Toast.makeText(con, con.getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                            }
                        }

                         /*----------case3 start here----------*/

                        else if (str_bStatus.equals("3")) {

                            // Same steps as case 3 in moveToPostFunction, plus estfare and
                            // carType, which this reply does fill.
                            try {
                                MyService.running_serv = false;
                                con.stopService(new Intent(con, MyService.class));
                                CommonFunction.navId = 0;
                                CommonFunction.onoffbtnId = 3;
                                CommonFunction.driver_status = 2;
                                CommonFunction.markerid = 1;
                                CommonFunction.navButnId = 1;
                                System.out.println("ontheway piclatlng ="+str_pLat+str_pLng);
                                CommonFunction.userid=str_cusRandom.toString();
                                if (str_pLat != null && str_pLng != null) {
                                    CommonFunction.cuslat=Double.parseDouble(str_pLat);
                                    System.out.println("ontheway cf.cuslat="+commonFunction.cuslat);
                                    CommonFunction.cuslng=Double.parseDouble(str_pLng);
                                    System.out.println("ontheway cf.cuslng="+commonFunction.cuslng);
                                    CommonFunction.droplat=Double.parseDouble(str_dLat);
                                    System.out.println("ontheway\tcf.droplat ="+commonFunction.droplat);
                                    CommonFunction.droplng=Double.parseDouble(str_dLng);
                                    System.out.println("ontheway cf.droplng="+commonFunction.droplng);
                                    CommonFunction.picloc=str_pickAdd.toString();
                                    System.out.println("ontheway cf.picloc="+commonFunction.picloc);
                                    CommonFunction.droploc=str_dropAdd.toString();
                                    System.out.println("ontheway cf.droploc="+commonFunction.droploc);
                                    CommonFunction.bookingRef=str_bookRefId;
                                    System.out.println("ontheway cf.bookingRef="+commonFunction.bookingRef);
                                    CommonFunction.cusfname=str_fname;
                                    System.out.println("ontheway cf.cusfname="+commonFunction.cusfname);
                                    CommonFunction.pictime=str_pTime;
                                    System.out.println("ontheway cf.pictime="+commonFunction.pictime);
                                    CommonFunction.picdate=str_pDate;
                                    System.out.println("ontheway cf.picdate="+commonFunction.picdate);
                                    CommonFunction.estfare=str_estFare;
                                    System.out.println("ontheway cf.estfare="+commonFunction.estfare);
                                    CommonFunction.cusphn=str_cusPhone;
                                    System.out.println("ontheway cf.cusphn="+commonFunction.cusphn);
                                    CommonFunction.carType=str_carType;
                                    System.out.println("ontheway cf.carType="+commonFunction.carType);
                                    CommonFunction.bookingType=str_bookingType;
                                    System.out.println("ontheway cf.bookingType="+commonFunction.bookingType);
                                    CommonFunction.cardType=str_cardType;
                                    System.out.println("ontheway cf.cusName="+commonFunction.cardType);
                                    CommonFunction.payType=str_payType;
                                    System.out.println("ontheway cf.cusPhone="+commonFunction.payType);
                                    CommonFunction.cusDpUrl=CommonFunction.api_dpCus+str_cusRandom;
                                    System.out.println("ontheway cf.cusDpUrl="+commonFunction.cusDpUrl);
                                    MainActivity.count = 0;
                                    MainActivity.locthdrun = false;
                                    commonFunction.saveDriverStatus("busy", "2");
                                    commonFunction.saveLocationStatus("3");
                                    Intent browserIntent = new Intent(con, arrived_picuplocation.class);
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    con.startActivity(browserIntent);
                                }
                            } catch (Exception e) {
                                System.out.println("CTTV 3 Exception = " +e.getMessage());
                            }

                        }

                            /*----------case4 start here----------*/

                        else if (str_bStatus.equals("4")) {

                            // Same steps as case 4 in moveToPostFunction, plus estfare and
                            // carType. It sends the same Startride extras: result "4" and
                            // cf_emergency 0.
                            try {
                                MyService.running_serv = false;
                                con.stopService(new Intent(con, MyService.class));
                                CommonFunction.navId = 0;
                                CommonFunction.onoffbtnId = 4;
                                CommonFunction.emrgstart=0;
                                CommonFunction.driver_status = 2;
                                CommonFunction.navButnId = 1;
                                System.out.println("arraived piclatlng ="+str_pLat+str_pLng);
                                CommonFunction.userid=str_cusRandom.toString();
                                if (str_pLat != null && str_pLng != null) {
                                    CommonFunction.cuslat=Double.parseDouble(str_pLat);
                                    System.out.println("arraived cf.cuslat="+commonFunction.cuslat);
                                    CommonFunction.cuslng=Double.parseDouble(str_pLng);
                                    System.out.println("arraived cf.cuslng="+commonFunction.cuslng);
                                    CommonFunction.droplat=Double.parseDouble(str_dLat);
                                    System.out.println("arraived\tcf.droplat ="+commonFunction.droplat);
                                    CommonFunction.droplng=Double.parseDouble(str_dLng);
                                    System.out.println("arraived cf.droplng="+commonFunction.droplng);
                                    CommonFunction.picloc=str_pickAdd.toString();
                                    System.out.println("arraived cf.picloc="+commonFunction.picloc);
                                    CommonFunction.droploc=str_dropAdd.toString();
                                    System.out.println("arraived cf.droploc="+commonFunction.droploc);
                                    CommonFunction.bookingRef=str_bookRefId;
                                    System.out.println("arraived cf.bookingRef="+commonFunction.bookingRef);
                                    CommonFunction.cusfname=str_fname;
                                    System.out.println("arraived cf.cusfname="+commonFunction.cusfname);
                                    CommonFunction.pictime=str_pTime;
                                    System.out.println("arraived cf.pictime="+commonFunction.pictime);
                                    CommonFunction.picdate=str_pDate;
                                    System.out.println("arraived cf.picdate="+commonFunction.picdate);
                                    CommonFunction.estfare=str_estFare;
                                    System.out.println("arraived cf.estfare="+commonFunction.estfare);
                                    CommonFunction.cusphn=str_cusPhone;
                                    System.out.println("arraived cf.cusphn="+commonFunction.cusphn);
                                    CommonFunction.carType=str_carType;
                                    System.out.println("arraived cf.carType="+commonFunction.carType);
                                    CommonFunction.bookingType=str_bookingType;
                                    System.out.println("arraived cf.bookingType="+commonFunction.bookingType);
                                    CommonFunction.cardType=str_cardType;
                                    System.out.println("ontheway cf.cusName="+commonFunction.cardType);
                                    CommonFunction.payType=str_payType;
                                    System.out.println("ontheway cf.cusPhone="+commonFunction.payType);
                                    CommonFunction.cusDpUrl=CommonFunction.api_dpCus+str_cusRandom;
                                    System.out.println("ontheway cf.cusDpUrl="+commonFunction.cusDpUrl);
                                    MainActivity.count = 0;
                                    MainActivity.locthdrun = false;
                                    commonFunction.saveDriverStatus("busy", "2");
                                    commonFunction.saveLocationStatus("4");
                                    Intent browserIntent = new Intent(con, Startride.class);
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    browserIntent.putExtra("result", str_bStatus);
                                    browserIntent.putExtra("cf_emergency", commonFunction.emrgstart);
                                    System.out.println("resulstatus"+str_bStatus+","+commonFunction.emrgstart);
                                    con.startActivity(browserIntent);
                                }
                            } catch (Exception e) {
                                System.out.println("CTTV 4 Exception = " +e.getMessage());
                            }

                        }

                            /*----------case5 start here----------*/

                        else if (str_bStatus.equals("5")) {

                            // Same steps as case 5 in moveToPostFunction, plus estfare and
                            // carType. currentDistance here comes from the "curdist" key.
                            try {
                                MyService.running_serv = false;
                                con.stopService(new Intent(con, MyService.class));
                                System.out.println("start=="+str_bStatus);
                                CommonFunction.navId = 0;
                                CommonFunction.onoffbtnId = 4;
                                CommonFunction.emrgstart=1;
                                CommonFunction.driver_status = 2;
                                CommonFunction.markerid = 1;
                                System.out.println("pppp"+str_pLat+str_pLng);
                                CommonFunction.userid=str_cusRandom.toString();
                                if (str_pLat != null && str_pLng != null) {
                                    CommonFunction.cuslat=Double.parseDouble(str_pLat);
                                    System.out.println("endride cf.cuslat="+commonFunction.cuslat);
                                    CommonFunction.cuslng=Double.parseDouble(str_pLng);
                                    System.out.println("endride cf.cuslng="+commonFunction.cuslng);
                                    CommonFunction.droplat=Double.parseDouble(str_dLat);
                                    System.out.println("endride\tcf.droplat ="+commonFunction.droplat);
                                    CommonFunction.droplng=Double.parseDouble(str_dLng);
                                    System.out.println("endride cf.droplng="+commonFunction.droplng);
                                    CommonFunction.picloc=str_pickAdd.toString();
                                    System.out.println("endride cf.picloc="+commonFunction.picloc);
                                    CommonFunction.droploc=str_dropAdd.toString();
                                    System.out.println("endride cf.droploc="+commonFunction.droploc);
                                    CommonFunction.bookingRef=str_bookRefId;
                                    System.out.println("endride cf.bookingRef="+commonFunction.bookingRef);
                                    CommonFunction.cusfname=str_fname;
                                    System.out.println("endride cf.cusfname="+commonFunction.cusfname);
                                    CommonFunction.pictime=str_pTime;
                                    System.out.println("endride cf.pictime="+commonFunction.pictime);
                                    CommonFunction.picdate=str_pDate;
                                    System.out.println("endride cf.picdate="+commonFunction.picdate);
                                    CommonFunction.estfare=str_estFare;
                                    System.out.println("endride cf.estfare="+commonFunction.estfare);
                                    CommonFunction.cusphn=str_cusPhone;
                                    System.out.println("endride cf.cusphn="+commonFunction.cusphn);
                                    CommonFunction.carType=str_carType;
                                    System.out.println("endride cf.carType="+commonFunction.carType);
                                    CommonFunction.bookingType=str_bookingType;
                                    System.out.println("endride cf.bookingType="+commonFunction.bookingType);
                                    CommonFunction.cardType=str_cardType;
                                    System.out.println("endride cf.cusName="+commonFunction.cardType);
                                    CommonFunction.payType=str_payType;
                                    System.out.println("endride cf.cusPhone="+commonFunction.payType);
                                    CommonFunction.cusDpUrl=CommonFunction.api_dpCus+str_cusRandom;
                                    System.out.println("endride cf.cusDpUrl="+commonFunction.cusDpUrl);
                                    MainActivity.count = 0;
                                    CommonFunction.Pickup_Add =str_driverPickAdd.toString();
                                    System.out.println("commen function add==="+commonFunction.Pickup_Add);
                                    CommonFunction.estfare=str_estFare;
                                    System.out.println("endride cf.estfare="+commonFunction.estfare);
                                    CommonFunction.cusphn=str_cusPhone;
                                    System.out.println("endride cf.cusphn="+commonFunction.cusphn);
                                    // curdist must be numeric text. Otherwise the throw skips the
                                    // saved statuses and the Startride launch, and the catch logs
                                    // the message.
                                    CommonFunction.lastDis=Double.parseDouble(str_curDistance);
                                    CommonFunction.lastDur=str_curDuration;
                                    CommonFunction.lastWat=str_curWait;
                                    CommonFunction.bookingRef=str_bookRefId;
                                    CommonFunction.cusDpUrl=CommonFunction.api_dpCus+str_cusRandom;
                                    System.out.println("endride cf.cusDpUrl="+commonFunction.cusDpUrl);
                                    System.out.println("lastdis"+commonFunction.lastDis+"lastdur"+commonFunction.lastDur+"waiting "+commonFunction.lastWat+commonFunction.droplat+""+commonFunction.droplng);


                                    System.out.println("--ur-------URcf.onoffbtnId"+commonFunction.onoffbtnId+"cf.bkngid"+commonFunction.bkngid+"cf.userid"+commonFunction.userid+"cf.cuslat"+commonFunction.cuslat+"cf.cuslng"+commonFunction.cuslng+"cf.droplat"+commonFunction.droplat+"cf.droplng"+commonFunction.droplng);
                                    MainActivity.locthdrun = false;
                                    commonFunction.saveDriverStatus("busy", "2");
                                    commonFunction.saveLocationStatus("5");
                                    Intent browserIntent = new Intent(con, Startride.class);
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    browserIntent.putExtra("result", str_bStatus);
                                    browserIntent.putExtra("cf_emergency", commonFunction.emrgstart);
                                    System.out.println("resulstatus"+str_bStatus+","+commonFunction.emrgstart);
                                    con.startActivity(browserIntent);
                                }
                            } catch (Exception e) {
                                System.out.println("CTTV 5 Exception = " +e.getMessage());
                            }

                        }
                    } else if (Integer.parseInt(resultValue) == 9) {
                        System.out.println("CTTV 9" + jobj.getString("message").toString());
                        if(driverstatustaskservice.running)
                        {
                            Intent i = new Intent(con, appupdate.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            con.startActivity(i);
                            ((Activity) con).finish();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("CTTV Excep " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only NoConnectionError shows a toast. Every other error is dropped without a log
                // line, and this listener does not touch CTT.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(con, con.getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };

        // Uses MyApplication's queue rather than VolleySingleton's, and passes the tag "req_cttv"
        // with the request.
        MyApplication.getInstance().addToRequestQueue(jsonRequest, "req_cttv");
    }

    /**
     * Inner, non-static AsyncTask. doInBackground posts the ids with Apache HttpClient off the
     * main thread. onPostExecute runs on the main thread, reads the outer instance's trip fields
     * and applies the arrived-at-pickup state.
     */
    class Task extends AsyncTask<String, Void, String> {

        /**
         * The context given to the constructor is kept here, but onPostExecute stops the service
         * and starts the activity through the outer con.
         */
        Context c;
        /**
         * Holds the reply's success text, or "0" after any failure. doInBackground returns it.
         */
        private String result = null;

        public Task(Context c) {
            this.c = c;
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected String doInBackground(String... params) {
            try {
                System.out.println("ontheway doinback");
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(CommonFunction.api+ CommonFunction.php_DRIVER_ON_THE_WAY);
                List<NameValuePair> kvSets = new ArrayList<NameValuePair>();

                String cuid = params[0];
                kvSets.add(new BasicNameValuePair("userid", cuid));

                String str_booking = params[1];
                kvSets.add(new BasicNameValuePair("bookingid", str_booking));

                String driverid = params[2];
                kvSets.add(new BasicNameValuePair("driverid", driverid));

                // BasicResponseHandler returns the body as a string and throws
                // HttpResponseException for a status of 300 or more. That exception, an I/O
                // failure, or a body with no "success" key all end in the catch.
                BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
                // The pairs are form-encoded in UTF-8. Ids u1, b2 and d3 give the body
                // userid=u1&bookingid=b2&driverid=d3.
                httppost.setEntity(new UrlEncodedFormEntity(kvSets, "UTF-8"));
                System.out.println("ontheway input userid=" +params[0]+"bookRef"+params[1]+"driverid"+params[2]);
                String response = httpclient.execute(httppost, basicResponseHandler);
                System.out.println("ontheway reponse="+ response);
                JSONObject jsonObject = new JSONObject(response);
                result = jsonObject.getString("success");
                System.out.println("ontheway result="+ result);
            } catch (Exception e) {
                // Any failure becomes "0", the value onPostExecute treats as a refused request, so
                // a network error and a server refusal end the same way.
                result = "0";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String success) {

            // Any success text other than "0" counts as accepted, for example "1" or "2". Text
            // that is not a number throws NumberFormatException here on the main thread, and no
            // catch handles it.
            if (success != null) {
                if (Integer.parseInt(success) == 0) {
                    System.out.println("ontheway failureride");
                } else {

                    System.out.println("ontheway ondwaysucess");
                    // Applies the same state as onthewayMethod's success path: onoffbtnId 3,
                    // markerid and navButnId 1, the saved status "busy"/"2" and location "3", then
                    // arrived_picuplocation.
                    try {
                        MyService.running_serv = false;
                        con.stopService(new Intent(con, MyService.class));
                        CommonFunction.navId = 0;
                        CommonFunction.onoffbtnId = 3;
                        CommonFunction.markerid = 1;
                        CommonFunction.navButnId = 1;
                        System.out.println("ontheway piclatlng ="+str_pLat+str_pLng);
                        CommonFunction.userid=str_cusRandom.toString();
                        if (str_pLat != null && str_pLng != null) {
                            CommonFunction.cuslat=Double.parseDouble(str_pLat);
                            System.out.println("ontheway cf.cuslat="+commonFunction.cuslat);
                            CommonFunction.cuslng=Double.parseDouble(str_pLng);
                            System.out.println("ontheway cf.cuslng="+commonFunction.cuslng);
                            CommonFunction.droplat=Double.parseDouble(str_dLat);
                            System.out.println("ontheway\tcf.droplat ="+commonFunction.droplat);
                            CommonFunction.droplng=Double.parseDouble(str_dLng);
                            System.out.println("ontheway cf.droplng="+commonFunction.droplng);
                            CommonFunction.picloc=str_pickAdd.toString();
                            System.out.println("ontheway cf.picloc="+commonFunction.picloc);
                            CommonFunction.droploc=str_dropAdd.toString();
                            System.out.println("ontheway cf.droploc="+commonFunction.droploc);
                            CommonFunction.bookingRef=str_bookRefId;
                            System.out.println("ontheway cf.bookingRef="+commonFunction.bookingRef);
                            CommonFunction.cusfname=str_fname;
                            System.out.println("ontheway cf.cusfname="+commonFunction.cusfname);
                            CommonFunction.pictime=str_pTime;
                            System.out.println("ontheway cf.pictime="+commonFunction.pictime);
                            CommonFunction.picdate=str_pDate;
                            System.out.println("ontheway cf.picdate="+commonFunction.picdate);
                            CommonFunction.estfare=str_estFare;
                            System.out.println("ontheway cf.estfare="+commonFunction.estfare);
                            CommonFunction.cusphn=str_cusPhone;
                            System.out.println("ontheway cf.cusphn="+commonFunction.cusphn);
                            CommonFunction.carType=str_carType;
                            System.out.println("ontheway cf.carType="+commonFunction.carType);
                            CommonFunction.bookingType=str_bookingType;
                            System.out.println("ontheway cf.bookingType="+commonFunction.bookingType);
                            CommonFunction.cardType=str_cardType;
                            System.out.println("ontheway cf.cusName="+commonFunction.cardType);
                            CommonFunction.payType=str_payType;
                            System.out.println("ontheway cf.cusPhone="+commonFunction.payType);
                            CommonFunction.arrived_sound=str_arrived_sound;
                            MainActivity.count = 0;
                            MainActivity.locthdrun = false;
                            commonFunction.saveDriverStatus("busy", "2");
                            commonFunction.saveLocationStatus("3");
                            Intent browserIntent = new Intent(con, arrived_picuplocation.class);
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            con.startActivity(browserIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
