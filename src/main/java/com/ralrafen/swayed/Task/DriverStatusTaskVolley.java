/*
 * Sends the driver's id, position, status, application, version code and any booking id to the
 * server with Volley, then acts on the numeric code in the JSON reply. updateDriverStatus copies
 * its arguments into instance fields and queues the POST at once. The request's getParams and
 * listeners read those fields later, so a second call on the same instance before the reply
 * arrives changes the values the first reply is handled with. Depending on the code, a reply can
 * stop driverstatustaskservice and open the customercancel, driverblock or appupdate screen, start
 * a CurrentTripTaskVolley lookup, or start MyService when the status sent was "1".
 */
package com.ralrafen.swayed.Task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
import com.ralrafen.swayed.Activity.appupdate;
import com.ralrafen.swayed.Activity.customercancel;
import com.ralrafen.swayed.Activity.driverblock;
import com.ralrafen.swayed.DataBase.DataBaseHelper;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Services.driverstatustaskservice;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.MyApplication;
import com.ralrafen.swayed.Support.VolleySingleton;
import com.ralrafen.swayed.Support.getDb;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverStatusTaskVolley {

    public static String TAG = DriverStatusTaskVolley.class.getSimpleName();
    Context con;
    DataBaseHelper db;
    public static Handler handler = new Handler();
    /**
     * Callback handed to CurrentTripTaskVolley when a reply asks for the current trip; this class
     * never calls it itself, and it stays null until updateDriverStatus sets it.
     */
    public CurrentTrip_Response res = null;
    CommonFunction cf;
    getDb gdb;

    String JSON_URL_UDS = "";
    /**
     * Request inputs copied in by updateDriverStatus, plus msg taken from a reply and loc_ts set
     * by locMethod; all start as empty strings.
     */
    String driverid = "", addr = "", latti = "", longitude = "", status = "", appli = "", vcode = "", bookingref = "", msg = "", tag = "", loc_ts = "";

    /**
     * The context is kept because reply callbacks use it to stop and start services and to launch
     * activities long after the constructor returns.
     */
    public DriverStatusTaskVolley(Context c) {
        this.con = c;
        cf = new CommonFunction(con);
        db = new DataBaseHelper(con);
        gdb = new getDb(con);
    }

    /**
     * Parameter order is driver id, address, latitude, longitude, status, application, version
     * code, booking reference, then a tag used only in the log line. The address goes only into
     * JSON_URL_UDS, which feeds the GET in PassUsingVolley; the POST sent here does not carry it.
     */
    public void updateDriverStatus(CurrentTrip_Response asyncResponse, String id, String address, String lat, String lng, String sts, String app, String verc, String bookref, String driver_statustask) {
        this.res = asyncResponse;
        driverid = id;
        addr = address;
        latti = lat;
        longitude = lng;
        status = sts;
        appli = app;
        vcode = verc;
        bookingref = bookref;
        tag = driver_statustask;
        //To clear Onesignal Notification
        OneSignal.clearOneSignalNotifications();
        // Values are joined as given, so id 12 and status 1 give
        // "...driverid=12&currentlocation=...&driverstatus=1&...". The status comes from sts, the
        // same value stored in status.
        JSON_URL_UDS = cf.api + cf.php_UPDATEDRIVERSTATUS + "driverid=" + driverid + "&currentlocation=" + addr + "&latitude=" + latti + "&longitude=" + longitude + "&driverstatus=" + sts + "&appli=" + appli + "&versioncode=" + vcode + "&referid=" + bookref;

        System.out.println("UDS TAG " + tag + " " + status + " " + gdb.getLogStatus());
        System.out.println("UDS URL " + JSON_URL_UDS);

        // Returns right after queuing; the outcome is handled later in the listeners of the
        // request built there.
        updatedriverstatusMethod();

    }

    /**
     * Does anything only when gdb.getFid() is "f1", and the parameter t is not read.
     */
    public void locMethod(String t) {
        if (gdb.getFid().equalsIgnoreCase("f1")) {
            cf.getLocStatus();
            Date now = new Date();
            // Both formatters share one Date, so the date and time parts come from the same
            // instant, joined by a literal T. Locale.ENGLISH keeps Western digits whatever the
            // device locale.
            loc_ts = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now) + "T" + new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(now);
            if (!cf.STR_BSTATUS.equals("5") && !cf.STR_BSTATUS.equals("1") && !cf.STR_BSTATUS.equals("3") && !cf.STR_BSTATUS.equals("4")) {

            }
        }
    }


    /**
     * Posts the stored fields as form parameters to cf.BASEURL plus php_updatedriverstatus and
     * branches on the integer errorCode in the reply. The handled codes are 6, 222, 9, 7 and 0;
     * any other code is ignored.
     */
    private void updatedriverstatusMethod() {

        String URL = cf.BASEURL + cf.php_updatedriverstatus;
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            System.out.println(TAG +" updatedriverstatusMethod" + " response - " + response);
                            // A body that is not JSON or has no errorCode throws JSONException
                            // here, and the catch below only prints the stack trace.
                            String  result = object.getString("errorCode");
                            System.out.print(TAG +" updatedriverstatusMethod" + " result" + result);
                            if (Integer.parseInt(result) == 6) {
                                // This reply spells the key "Message" with a capital M, while the
                                // GET reply in PassUsingVolley is read with "message".
                                msg = object.getString("Message").toString();
                                cf.bookingRef = null;
                                // The state reset and the cancel screen happen only while the
                                // status service runs. Because running is set false here, a second
                                // code-6 reply skips this block and only repeats the current-trip
                                // lookup.
                                if (driverstatustaskservice.running) {
                                    cf.onoffbtnId = 0;
                                    cf.driver_status = 0;
                                    driverstatustaskservice.running = false;
                                    con.stopService(new Intent(con, driverstatustaskservice.class));
                                    Intent in = new Intent(con, customercancel.class);
                                    in.putExtra("message", msg);
                                    // NEW_TASK lets the activity start from a context that may not
                                    // be an Activity. CLEAR_TOP drops any screens stacked above an
                                    // existing customercancel instance.
                                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    con.startActivity(in);
                                }
                                // Runs whether or not the service was running, so the trip state
                                // is fetched again after every code 6.
                                new CurrentTripTaskVolley(con, res, driverid);
                            } else if (Integer.parseInt(result) == 222) {
                                // As with code 6, the screen opens only while the status service
                                // runs; otherwise the reply has no effect.
                                if (driverstatustaskservice.running) {
                                    Intent in = new Intent(con, driverblock.class);
                                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    con.startActivity(in);
                                }
                            } else if (Integer.parseInt(result) == 9) {
                                if (driverstatustaskservice.running) {
                                    Intent in = new Intent(con, appupdate.class);
                                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    con.startActivity(in);
                                }
                            } else if (Integer.parseInt(result) == 7) {
                                // driverid starts as "" and is only null if updateDriverStatus was given null.
                                if (driverid != null) {
                                    // Any exception from creating the lookup is swallowed, so the
                                    // listener still returns normally.
                                    try {
                                        new CurrentTripTaskVolley(con, res, driverid);
                                    } catch (Exception e) {
                                    }
                                }
                            } else if (Integer.parseInt(result) == 0) {
                                {
                                    // Code 0 starts MyService only when the status sent was "1",
                                    // and it sets running_serv first. Any other status, such as
                                    // "2", is only logged.
                                    if (status.equals("1")) {
                                        MyService.running_serv = true;
                                        con.startService(new Intent(con, MyService.class));
                                    } else {
                                        System.out.println("Driverstatustask offline/busy" + status);
                                    }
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
                        // Only a missing connection is shown to the user. Timeout, server, auth
                        // and network errors are just logged, and other VolleyError types are
                        // ignored. NoConnectionError is a subclass of NetworkError, so it must be
                        // tested first or the later branch would catch it.
                        if( error instanceof NoConnectionError){
                            Toast.makeText(con, con.getResources().getString(R.string.pleaseenableinternetconnection),Toast.LENGTH_SHORT).show();
                        }else if (error instanceof TimeoutError) {
                            System.out.println("TimeoutError");
                        } else if (error instanceof ServerError) {
                            System.out.println("ServerError");
                        } else if (error instanceof AuthFailureError) {
                            System.out.println("AuthFailureError");
                        } else if (error instanceof NetworkError) {
                            System.out.println("NetworkError");
                        }
                    }
                }
        ) {
            @Override
            protected Map<String,String> getParams(){
                // Volley calls this when it encodes the POST body, so the values sent are the
                // fields as they stand at send time.
                Map<String,String> params = new HashMap<String, String>();
                params.put("driverId", driverid);
                params.put("latitude", latti);
                params.put("longitude", longitude);
                params.put("driverStatus", status);
                params.put("versionCode", vcode);
                params.put("application", appli);
                // A null or empty booking reference is sent as an empty bookingId, so the key is
                // always present and never null.
                if(bookingref != null && !bookingref.equals("")) {
                    params.put("bookingId", bookingref);
                }else {
                    params.put("bookingId", "");
                }
                System.out.println(TAG +" updatedriverstatusMethod"+ " input " + params);
                return params;
            }
        };
        // Initial timeout DEFAULT_TIMEOUT_MS (2500 ms), one retry, backoff multiplier 1, so the
        // retry waits 2500 + 2500 × 1 = 5000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(con).addToRequestQueue(stringRequest);
    }


    /**
     * GET counterpart that uses the prebuilt JSON_URL_UDS and adds the request to MyApplication's
     * queue under the tag "req_uds". Its reply is read from "success", with 1 as the accepted code
     * where the POST uses errorCode and 0. Its error listener reacts only to NoConnectionError.
     */
    private void PassUsingVolley() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, JSON_URL_UDS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("UDS resp" + response.toString());
                        try {
                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("success");
                            if (Integer.parseInt(result) == 6) {
                                // The message key is lowercase here, unlike "Message" in the POST
                                // reply.
                                msg = obj.getString("message").toString();
                                cf.bookingRef = null;
                                System.out.println("UDS 6" + msg);
                                if (driverstatustaskservice.running) {
                                    cf.onoffbtnId = 0;
                                    cf.driver_status = 0;
                                    driverstatustaskservice.running = false;
                                    con.stopService(new Intent(con, driverstatustaskservice.class));
                                    Intent in = new Intent(con, customercancel.class);
                                    in.putExtra("message", msg);
                                    // Unlike the POST path, this uses only NEW_TASK, so the
                                    // activities already on the stack are kept.
                                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    con.startActivity(in);
                                }
                                new CurrentTripTaskVolley(con, res, driverid);
                            } else if (Integer.parseInt(result) == 222) {
                                System.out.println("UDS 222 ");
                                if (driverstatustaskservice.running) {
                                    Intent in = new Intent(con, driverblock.class);
                                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    con.startActivity(in);
                                }
                            } else if (Integer.parseInt(result) == 9) {
                                System.out.println("UDS 9 ");
                                if (driverstatustaskservice.running) {
                                    Intent in = new Intent(con, appupdate.class);
                                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    con.startActivity(in);
                                }
                            } else if (Integer.parseInt(result) == 7) {
                                System.out.println("UDS 7 ");
                                if (driverid != null) {
                                    try {
                                        new CurrentTripTaskVolley(con, res, driverid);
                                    } catch (Exception e) {
                                    }
                                }
                            } else if (Integer.parseInt(result) == 1) {
                                System.out.println("UDS 1 ");
                                {
                                    // Same rule as the POST path: MyService starts only for status
                                    // "1".
                                    if (status.equals("1")) {
                                        MyService.running_serv = true;
                                        con.startService(new Intent(con, MyService.class));
                                    } else {
                                        System.out.println("Driverstatustask offline/busy" + status);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("UDS Excep " + e.getMessage());
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(error instanceof NoConnectionError){
                            Toast.makeText(con, con.getResources().getString(R.string.pleaseenableinternetconnection),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Adding request to RequestQueue
        MyApplication.getInstance().addToRequestQueue(stringRequest, "req_uds");
    }
}
