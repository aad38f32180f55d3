/*
 * Ends the current ride on the server and sends the driver on to the trip report. endRide stores
 * twelve trip values in fields and calls EndTrip, which posts them with the booking reference held
 * by CommonFunction. On errorCode 0 it copies the fare details into fields and into cf, stops
 * Startride's static ride timer, saves a trip summary to the "Trip Report" preferences, and then
 * either opens TripReport or, when the response's exceed flag is "1", first charges the remaining
 * amount through ExceedAmount. ExceedAmount opens TripReport when that charge succeeds; otherwise
 * it shows a dialog whose OK button clears the ride state and returns to MainActivity. The Context
 * must be an Activity, because the success paths cast it and finish it.
 */
package com.ralrafen.swayed.Task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrafen.swayed.Activity.MainActivity;
import com.ralrafen.swayed.Activity.Startride;
import com.ralrafen.swayed.Activity.TripReport;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.MyApplication;
import com.ralrafen.swayed.Support.VolleySingleton;
import com.ralrafen.swayed.Support.getDb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries one ride's end values in its fields, and the request callbacks read them
 * later, so calling endRide again on the same instance replaces what a pending request will send.
 */
public class DetailsTripELMVolley {
    String TAG = "END ";

    Context con;
    CommonFunction cf;
    getDb gdb;
    /**
     * toEdit and TR_ref are assigned only in SharedPreftrip; the ExceedAmount dialog reads TR_ref
     * and relies on SharedPreftrip having run first on the same instance.
     */
    SharedPreferences.Editor toEdit;
    SharedPreferences TR_ref;

    /**
     * These defaults apply only until endRide runs, which overwrites every one of them with whatever
     * the caller passes.
     */
    String triptotdist = "", tripwait = "", TripDuration = "" , param0elmdis = "",
            param1elmdur = "", param2elmwaiting = "0", param3originlat = "", param4originlong = ""
                    , param5destlat = "", param6destlong = "", param7pickts = "",
            param8dropts = "";

    /**
     * The context is used for resources, preferences, toasts, dialogs, and for starting activities
     * and MyService, so it must stay valid until the requests answer.
     */
    public DetailsTripELMVolley(Context con) {
        this.con = con;
        cf = new CommonFunction(con);
        gdb = new getDb(con);
    }

    /**
     * Stores every argument verbatim with no checks or conversion and then starts the request; the
     * values reach the server only through the request parameters built in EndTrip.
     */
    public void endRide(String totdist, String totwaittime, String tripduration, String param0dist,
                    String param1dur, String param2wait, String param3orilat, String param4orilong,
                    String param5deslat, String param6deslong, String param7pcks, String param8drps) {

        triptotdist = totdist;
        tripwait = totwaittime;
        TripDuration = tripduration;
        param0elmdis = param0dist;
        param1elmdur = param1dur;
        param2elmwaiting = param2wait;
        param3originlat = param3orilat;
        param4originlong = param4orilong;
        param5destlat = param5deslat;
        param6destlong = param6deslong;
        param7pickts = param7pcks;
        param8dropts = param8drps;
        EndTrip();
    }

    private void EndTrip() {
        // The progress indicator shown here is dismissed first thing in both the success listener
        // and the error listener, so it closes whichever way the request ends.
        CommonFunction.showTProgress(con);
        String url = CommonFunction.BASEURL + CommonFunction.php_endride;
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cf.dismissTProgress();
                try {
                    // A body that is not valid JSON, or a missing key, throws JSONException and
                    // lands in the outer catch, and the driver stays on the current screen.
                    JSONObject job = new JSONObject(response);
                    System.out.println(TAG + " EndTrip response - " + response);
                    str_result = job.getString("errorCode");
                    System.out.print(TAG + " CurrentTrip result" + str_result);
                    // errorCode 2 only logs the server's Message. Any code other than 0 or 2 is
                    // ignored, so in both cases nothing changes on screen.
                    if (Integer.parseInt(str_result) == 2) {
                        System.out.println(TAG + job.getString("Message").toString());
                    } else if (Integer.parseInt(str_result) == 0) {

                        // Each getString below throws when its key is absent, which skips the rest
                        // of this branch, including the timer reset and the navigation.
                        JSONObject details = job.getJSONObject("result");

                        FinalFare = details.getString("finalAmount");
                        Cmpnyfare = details.getString("companyCommission");
                        drivercmsn = details.getString("driverCommission");
                        Ridefare = details.getString("rideFare");
                        Vatamount = details.getString("vatAmount");
                        Vatpercentage = details.getString("vatPercentage");

                        currency_code = details.getString("currencyCode");
                        str_Offer_amounts = details.getString("offerAmount");
                        System.out.println("track_str_Offer_amounts" + str_Offer_amounts);

                        Promo_Code = details.getString("promoCode");
                        System.out.println("tracktrip Promo_Code" + Promo_Code);

                        Exceed = details.getString("exceed");
                        RemainingAmt = details.getString("remainAmount");

                        System.out.println("END Exceed " + Exceed + " and " + RemainingAmt);

                        // These fare values are also put on cf so that code reading the
                        // CommonFunction members afterwards sees the fare from this response.
                        cf.Ridefare = Ridefare;
                        cf.Vatamount = Vatamount;
                        cf.Vatpercentage = Vatpercentage;
                        cf.currency_code = currency_code;
                        cf.str_Offer_amounts = str_Offer_amounts;
                        cf.Promo_Code = Promo_Code;

                        System.out.println("ER finalfare======" + Cmpnyfare + " " + drivercmsn + " " + FinalFare + " " + Ridefare + " " + Vatamount + " " + Vatpercentage);
                        cf.finafare = FinalFare;

                        System.out.println("ER finalfare" + FinalFare);
                        try {

                            // Stops Startride's static ride timer. Elapsed time is folded into
                            // timeSwapBuff, and the posted updateTimerThread is removed from the
                            // old handler before that handler is replaced; swapping the handler
                            // first would leave the old runnable scheduled.
                            Startride.st = false;
                            Startride.speedMeter = 0;
                            Startride.hr = 0;
                            Startride.mins = 0;
                            Startride.secs = 0;
                            Startride.timeSwapBuff += Startride.timeInMilliseconds;
                            Startride.customHandler.removeCallbacks(Startride.updateTimerThread);
                            Startride.customHandler = new Handler();

                            System.out.println("ERide test =" + cf.userid+cf.bkngid+gdb.getdriverid());
                            System.out.println("ERide test 1=" +cf.userid+cf.bkngid+gdb.getdriverid());
                            System.out.println("ERide customer phn==" + cf.cusphn);

                            String msg = con.getResources().getString(R.string.tv_dearcustomerurbooking) + " " + cf.bookingRef + " " + con.getResources().getString(R.string.tv_msgendcuswopromo) + " " + FinalFare + " SAR";

                            // Must run before ExceedAmount, because its failure dialog clears the
                            // preferences through the TR_ref that this call assigns.
                            SharedPreftrip();

                            System.out.println("END " + cf.payType);

                            // Only the exact string "1" triggers the extra charge. For example,
                            // exceed "1" with remainAmount "12.50" calls ExceedAmount("12.50",
                            // bookingRef), and TripReport opens only after that payment succeeds;
                            // "0" or any other value opens TripReport at once.
                            if (Exceed.equals("1")) {
                                ExceedAmount(RemainingAmt, cf.bookingRef);
                            } else {
                                Intent j = new Intent(con, TripReport.class);
                                // CLEAR_TOP together with finish() removes the ride screen, so
                                // Back from the report does not return to it.
                                j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                con.startActivity(j);
                                ((Activity) con).finish();
                            }
                        } catch (Exception e) {
                            // Catches failures from the block above, such as a Context that is not
                            // an Activity. In that case the cast fails only after TripReport has
                            // already been started.
                            System.out.println("error on postexecute end ride " + e.getMessage());
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cf.dismissTProgress();
                System.out.println(TAG + " EndTrip error " + error.getMessage());
                // The driver is told the ride did not end. No retry is queued, so the trip state
                // stays as it was.
                Toast.makeText(con, con.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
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
        };
        // StringRequest sends the map from getParams as a form-encoded POST body. Volley calls
        // getParams when it builds the body, so the fields are read at send time, not at queue
        // time.
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                successListener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("bookingId", cf.bookingRef);
                params.put("totalDistance", triptotdist);
                params.put("waitingTime", tripwait);
                params.put("totalDuration", TripDuration);
                params.put("destinationLatitude", param5destlat);
                params.put("destinationLongitude", param6destlong);
                params.put("distanceInmeter", param0elmdis);
                params.put("durationInsec", param1elmdur);
                // The customer rating is always sent as the fixed string "60.0", whatever the trip
                // data is.
                params.put("customerRating", "60.0");
                params.put("customerWaitinginsec", param2elmwaiting);
                params.put("orginLatitude", param3originlat);
                params.put("orginLongitude", param4originlong);
                params.put("pikcupTimestamp", param7pickts);
                params.put("dropTimestamp", param8dropts);
                System.out.println(TAG + " EndTrip inputs " + params);
                return params;
            }
        };
        // DefaultRetryPolicy adds timeout times the multiplier on each retry. With
        // DEFAULT_MAX_RETRIES of 1, the first attempt waits 5000 ms and the single retry waits
        // 5000 + 5000 × 1 = 10000 ms.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f);
        strRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(con).addToRequestQueue(strRequest);
    }

    /**
     * Ends the ride with a GET request to a different endpoint. It sends the same trip values plus
     * vehicle, captain, driver and fid values read from getDb, and it parses a response of a
     * different shape into the same fields.
     */
    private void EndTripUsingVolley() {

        // The values are joined into the query string exactly as stored, so a value that contains
        // '&' or '=' would split into extra parameters.
        JSON_URL_END = cf.api + cf.php_END + "vehicleReferenceNumber=" + gdb.getvehicleno() +
                "&captainReferenceNumber=" + gdb.getcaptainnum() + "&distanceInMeters=" +
                param0elmdis + "&durationInSeconds=" + param1elmdur + "&customerRating=60.0" + "&customerWaitingTimeInSecond=" + param2elmwaiting
                + "&originLatitude=" + param3originlat + "&originLongitude=" + param4originlong + "&destinationLatitude=" + param5destlat
                + "&destinationLongitude=" + param6destlong + "&pickupTimestamp=" + param7pickts + "&dropoffTimestamp=" + param8dropts + "&referanceid=" + cf.bookingRef + "&totdistance=" +
                triptotdist + "&waitingtime=" + tripwait + "&driverid=" + gdb.getdriverid() + "&totduration=" + TripDuration + "&fid=" + gdb.getFid();

        System.out.println("END URL " + JSON_URL_END);
        cf.showTProgress(con);
        // The tag is passed with the request to MyApplication's queue, which makes the request
        // identifiable there, for example when cancelling by tag.
        String tag_json_obj = "req_end";
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, JSON_URL_END,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        cf.dismissTProgress();
                        System.out.println("END resp" + response.toString());
                        try {
                            JSONObject job = new JSONObject(response);
                            String str_result = job.getString("success");
                            // Here the result key is "success", and 1 means the ride ended, unlike
                            // EndTrip, where errorCode 0 means success.
                            if (Integer.parseInt(str_result) == 0) {
                                System.out.println("END FAILURE 0 " + job.getString("message").toString());
                            } else if (Integer.parseInt(str_result) == 1) {
                                System.out.println("END SUCCESS");
                                JSONArray bookingarray = job.getJSONArray("product");

                                System.out.println("checkbstatus length=" + bookingarray.length());

                                // Each element overwrites the same fields, so the last element's
                                // values win. An empty array leaves the earlier values in place;
                                // with the initial Exceed of "", the code then goes straight to
                                // TripReport.
                                for (int i = 0; i < bookingarray.length(); i++) {

                                    JSONObject details = bookingarray.getJSONObject(i);
                                    FinalFare = details.getString("final");
                                    Cmpnyfare = details.getString("company1");
                                    drivercmsn = details.getString("driver");
                                    Ridefare = details.getString("ride_fare");
                                    Vatamount = details.getString("vatamount");
                                    Vatpercentage = details.getString("vatpercentage");

                                    currency_code = details.getString("ccode");
                                    str_Offer_amounts = details.getString("Offer_amount");
                                    System.out.println("track_str_Offer_amounts" + str_Offer_amounts);

                                    Promo_Code = details.getString("Promo_Code");
                                    System.out.println("tracktrip Promo_Code" + Promo_Code);

                                    Exceed = details.getString("exceed");
                                    RemainingAmt = details.getString("remainAmount");


                                    System.out.println("END Exceed " + Exceed + " and " + RemainingAmt);


                                    cf.Ridefare = Ridefare;
                                    cf.Vatamount = Vatamount;
                                    cf.Vatpercentage = Vatpercentage;
                                    cf.currency_code = currency_code;
                                    cf.str_Offer_amounts = str_Offer_amounts;
                                    cf.Promo_Code = Promo_Code;

                                    System.out.println("ER finalfare======" + Cmpnyfare + " " + drivercmsn + " " + FinalFare + " " + Ridefare + " " + Vatamount + " " + Vatpercentage);
                                    cf.finafare = FinalFare;

                                    System.out.println("ER finalfare" + FinalFare);
                                }
                                try {

                                    // The same timer reset as in EndTrip, run once after the loop
                                    // rather than once per element.
                                    Startride.st = false;
                                    Startride.speedMeter = 0;
                                    Startride.hr = 0;
                                    Startride.mins = 0;
                                    Startride.secs = 0;
                                    Startride.timeSwapBuff += Startride.timeInMilliseconds;
                                    Startride.customHandler.removeCallbacks(Startride.updateTimerThread);
                                    Startride.customHandler = new Handler();

                                    System.out.println("ERide test =" + cf.userid + cf.bkngid + gdb.getdriverid());
                                    System.out.println("ERide test 1=" + cf.userid + cf.bkngid + gdb.getdriverid());
                                    System.out.println("ERide customer phn==" + cf.cusphn);

                                    String msg = con.getResources().getString(R.string.tv_dearcustomerurbooking) + " " + cf.bookingRef + " " + con.getResources().getString(R.string.tv_msgendcuswopromo) + " " + FinalFare + " SAR";

                                    SharedPreftrip();

                                    System.out.println("END " + cf.payType);

                                    if (Exceed.equals("1")) {
                                        ExceedAmount(RemainingAmt, cf.bookingRef);
                                    } else {
                                        Intent j = new Intent(con, TripReport.class);
                                        j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        con.startActivity(j);
                                        ((Activity) con).finish();
                                    }
                                } catch (Exception e) {
                                    System.out.println("error on postexecute end ride " + e.getMessage());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("END Excep " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cf.dismissTProgress();
                System.out.println("END ERROR " + error.getMessage());
                // Only a missing connection is shown to the driver. All other errors are logged,
                // and the ride stays open on this screen.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(con, con.getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }
            }

        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The JSON content type is declared even though this request is a GET with its
                // data in the URL and no body.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }

        };
        // This request goes through MyApplication's queue with a tag, while EndTrip and
        // ExceedAmount use VolleySingleton.
        MyApplication.getInstance().
                addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Charges the amount that exceeded the ride's cover by posting finalAmount and bookingId to
     * the payment host. Success continues to TripReport; failure stops the ride flow behind a
     * blocking dialog.
     */
    private void ExceedAmount(final String remainingAmt, final String booking_ref) {
        CommonFunction.showTProgress(con);
        String SAVECARD_URL = cf.paymentUrl + cf.php_savecard;
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cf.dismissTProgress();
                try {
                    JSONObject job = new JSONObject(response);
                    System.out.println("ExceedAmount response - " + response);
                    str_result = job.getString("status");

                    // The comparison ignores case, so "SUCCESS" also counts as success. Any other
                    // status, including a missing one, goes to the failure dialog.
                    if (str_result.equalsIgnoreCase("success")) {
                        System.out.println("ExceedAmount PAYMENT SUCCESS");
                        Intent j = new Intent(con, TripReport.class);
                        j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        con.startActivity(j);
                        ((Activity) con).finish();
                    } else {
                        System.out.println("ExceedAmount PAYMENT FAILURE");
                        // A missing "message" key throws before the dialog is built, so no dialog
                        // appears and only the stack trace is printed.
                        str_message = job.getString("message");
                        try {
                            final Dialog add_dialog = new Dialog(con, android.R.style.Theme_Translucent_NoTitleBar);
                            // The dialog cannot be cancelled, so the OK button is the only way
                            // out, and the OK button performs the whole reset below.
                            add_dialog.setCancelable(false);
                            add_dialog.getWindow().setContentView(R.layout.custom_dialog_ok);
                            add_dialog.show();
                            TextView head = (TextView) add_dialog.findViewById(R.id.textView1);
                            TextView message = (TextView) add_dialog.findViewById(R.id.textView3);

                            head.setText(con.getResources().getString(R.string.error));
                            message.setText(str_message);

                            Button ok_btn = (Button) add_dialog.findViewById(R.id.okbtn);
                            ok_btn.setText(con.getResources().getString(R.string.btn_OK));
                            ok_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    add_dialog.dismiss();

                                    // Returns the driver to an idle state: the booking, customer,
                                    // location, fare and navigation members on cf and the related
                                    // Startride and MainActivity statics are cleared or zeroed.
                                    MainActivity.count = 0;
                                    cf.onoffbtnId = 0;
                                    cf.driver_status = 0;
                                    cf.cuslat = 0;
                                    cf.cuslng = 0;
                                    cf.droplat = 0;
                                    cf.droplng = 0;
                                    cf.finafare = String.valueOf(0);
                                    cf.emrgstart = 0;
                                    cf.lastDis = 0;
                                    cf.lastDur = null;
                                    cf.lastWat = null;
                                    cf.picloc = null;
                                    cf.droploc = null;
                                    cf.estfare = null;
                                    cf.cusphn = null;
                                    cf.cardType = null;
                                    cf.payType = null;
                                    cf.bookingType = null;
                                    cf.navButnId = 0;

                                    Startride.show_hl = 0;

                                    cf.cusfname = "";
                                    cf.cusphn = "";
                                    cf.cusDpUrl = "";

                                    cf.Pickup_Add = "";
                                    cf.Dropoff_Add = "";

                                    Startride.trkRd = false;

                                    MainActivity.DriverName = "";

                                    // Empties the "Trip Report" preferences that SharedPreftrip
                                    // just wrote, so no report from this unpaid ride survives.
                                    TR_ref.edit().clear().apply();
                                    cf.bookingRef = null;
                                    cf.arrived_sound = "0";
                                    Startride.dis1 = 0;
                                    Startride.speed = null;
                                    Startride.timeInMilliseconds = 0;
                                    Startride.timeSwapBuff = 0;

                                    // The flag is set before startService, so MyService already
                                    // sees it as running when it starts.
                                    MyService.running_serv = true;

                                    con.startService(new Intent(con, MyService.class));

                                    Startride.show_hl = 0;
                                    Startride.i = 0;
                                    Startride.w_m = 0;
                                    Startride.w_h = 0;
                                    cf.isAlertshown = true;

                                    // The driver is marked online with location status "0" before
                                    // the main screen opens, ready for the next booking.
                                    cf.saveDriverStatus("online", "1");
                                    cf.saveLocationStatus("0");

                                    // The current activity is not finished here, unlike the
                                    // success paths; process is set after the start call returns.
                                    Intent j = new Intent(con, MainActivity.class);
                                    con.startActivity(j);
                                    cf.process = 1;
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cf.dismissTProgress();
                System.out.println("ExceedAmount error response" + error.toString());
                if (error instanceof NoConnectionError) {
                    System.out.println("NoConnectionError");
                    Toast.makeText(con, con.getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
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
        };

        StringRequest sr = new StringRequest(Request.Method.POST, SAVECARD_URL,
                successListener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("finalAmount", remainingAmt);
                params.put("bookingId", booking_ref);
                System.out.println("ExceedAmount " + params);
                return params;
            }
        };

        // With a zero initial timeout the retry also stays at zero, since 0 + 0 × 1 = 0, so both
        // attempts use the same zero timeout value.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f);
        sr.setRetryPolicy(policy);
        VolleySingleton.getInstance(con).addToRequestQueue(sr);
    }

    /**
     * These fields hold the values parsed from the end-ride response, so their contents are those
     * of the last successful response on this instance.
     */
    String JSON_URL_END = "",

            Cmpnyfare = "", drivercmsn = "", FinalFare = "", Ridefare = "", Vatamount = "", Vatpercentage = "",
            currency_code = "", OID = "", AMT = "", str_Offer_amounts = "", Promo_Code = "";
    /**
     * str_result is shared: EndTrip stores errorCode in it and ExceedAmount later overwrites it
     * with its status string.
     */
    String str_result = "", str_message = "";
    /**
     * Exceed and RemainingAmt decide the branch after the end-ride response and supply the amount
     * passed to ExceedAmount.
     */
    String Exceed = "", RemainingAmt = "";

    public void CAPTUREAMOUNTUSINGVOLLEY(String amount, String oid) {
    }

    /**
     * Writes the summary of the ended trip that a later screen can read from the "Trip Report"
     * preferences; it also assigns TR_ref and toEdit for later use.
     */
    private void SharedPreftrip() {

        // MODE_PRIVATE keeps the file readable only by this app; the same name is cleared again on
        // the ExceedAmount failure path.
        TR_ref = con.getSharedPreferences("Trip Report", Context.MODE_PRIVATE);
        toEdit = TR_ref.edit();

        toEdit.putString("TotalTaveledDistance", triptotdist);
        toEdit.putString("TotalTravelledTime", TripDuration);
        // The value stored under the key FinalFare is the driverCommission string from the
        // response, not the finalAmount.
        toEdit.putString("FinalFare", drivercmsn);

        System.out.println("driver comms" + drivercmsn);

        toEdit.putString("waiting", tripwait);

        toEdit.putString("oid", OID);
        toEdit.putString("amt", AMT);

        // The logged distance comes from Startride.TripTotalDistance, while the value stored above
        // comes from the totdist argument passed to endRide.
        Log.d("TotalTaveledDistance", Startride.TripTotalDistance);
        Log.d("TotalTravelledTime", TripDuration);

        // commit writes synchronously, so the values are saved before the caller goes on to start
        // TripReport.
        toEdit.commit();

    }

}
