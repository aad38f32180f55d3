/*
 * Sends a driver's acceptance of a booking to the server and acts on the reply, with all the work
 * done inside the constructor. It posts the booking id, driver id and distance through the shared
 * Volley queue. On errorCode 0 it starts the status service, copies the booking details into
 * CommonFunction, marks the driver busy and opens the pickup screen. On errorCode 2 it shows a
 * dialog that sets the driver back to online and returns to MainActivity.
 */
package com.ralrafen.swayed.Support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ralrafen.swayed.Activity.arrived_picuplocation;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Services.driverstatustaskservice;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptActivity {
    getDb gdb;
    String JSON_URL_ACCEPT;
    String TAG="AcceptActivity";
    CommonFunction cf;
    Context context;
    String bookingid;
String distance;
    /**
     * Creating an instance sends the request at once. The context is used for Toasts,
     * startService, startActivity and the dialog; each startActivity here uses
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public AcceptActivity(final Context context, final String bookingId, final String distance)
    {
        this.context=context;
        this.bookingid=bookingId;
        this.distance=distance;
        gdb=new getDb(context);

        cf = new CommonFunction(context);
        // With no connection only a Toast is shown and no request is queued.
        boolean isInternetAvailable= CommonFunction.isInternetOn();
        if(isInternetAvailable)
        {
            JSON_URL_ACCEPT = CommonFunction.BASEURL + CommonFunction.php_bookingaccept;
            Response.Listener < String > responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject obj = new JSONObject(response);
                        System.out.println(TAG + " acceptrideMethod response - " + response);
                        // errorCode is read as a string and parsed below. A missing key throws
                        // JSONException and a non-numeric value throws NumberFormatException; both
                        // are caught by the handler at the end.
                        String status = obj.getString("errorCode");
                        System.out.print(TAG + " acceptrideMethod result" + status);

                        // Notifications are cleared for any reply that carries an errorCode,
                        // before the code is checked.
                        OneSignal.clearOneSignalNotifications();

                        //checking the response
                        if (Integer.parseInt(status) == 0) {
                            Toast.makeText(context, obj.getString("Message").toString(), Toast.LENGTH_SHORT).show();
                            // The flag is set before startService; if the service's posting thread
                            // is already alive, its onStart returns early and keeps the running
                            // threads.
                            driverstatustaskservice.running=true;
                            context.startService(new Intent(context, driverstatustaskservice.class));
                            //getting the booking details from the response
                            JSONObject userJson = obj.getJSONObject("results");

                            // The service is already started at this point. A missing key or a
                            // non-numeric coordinate throws here and is caught below, and the fields
                            // after it and the navigation are skipped.
                            cf.cuslat = Double.parseDouble(userJson.getString("pickuplat"));
                            cf.cuslng = Double.parseDouble(userJson.getString("pickuplong"));
                            cf.droplat = Double.parseDouble(userJson.getString("droplat"));
                            cf.droplng = Double.parseDouble(userJson.getString("droplng"));
                            cf.picloc = userJson.getString("pickloc");
                            cf.droploc = userJson.getString("droploc");
                            cf.picdate = userJson.getString("pickdate");
                            cf.pictime = userJson.getString("picktime");
                            cf.bookingRef = userJson.getString("bookingid");

                            cf.cusfname = userJson.getString("cusname");
                            cf.cusphn = userJson.getString("cusmob");
                            cf.payType = userJson.getString("paytype");
                            cf.notes = userJson.getString("notes");
                            // Busy status and location status are saved only after every booking
                            // field was copied without an exception.
                            cf.saveDriverStatus("busy", "2");
                            cf.saveLocationStatus("1");
                            Intent intent = new Intent(context, arrived_picuplocation.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(intent);

                        } else if (Integer.parseInt(status) == 2) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // setCancelable(false) leaves the OK button as the only way to close
                            // the dialog, so the online status is always restored before it
                            // closes.
                            builder.setMessage(context.getResources().getString(R.string.bookinghasbeenaceepetanotherdriver))
                                    .setCancelable(false)
                                    .setNeutralButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                                cf.saveDriverStatus("online", "1");
                                                cf.saveLocationStatus("0");
                                                Intent intent = new Intent(context, MainActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                context.startActivity(intent);

                                            } catch (Exception e) {
                                                System.out.println("CHK ACCEPT ALERT Excep " + e.getMessage());

                                            }
                                        }

                                    });
                            //Creating dialog box
                            AlertDialog alert = builder.create();

                            alert.show();
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Every Volley failure shows the same internet Toast; the error type only decides what
            // is logged, and NoConnectionError logs nothing.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, context.getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();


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

            // getParams runs when Volley builds the request body, so gdb.getdriverid() is read at
            // send time rather than at construction.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL_ACCEPT, responseListener, errorListener) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("bookingId", bookingid);
                    params.put("driverId", gdb.getdriverid());
                    params.put("dist", distance);
                    System.out.println(TAG + " acceptrideMethod input " + params);
                    return params;
                }
            };
            // The initial timeout is 0 ms, at most one retry is allowed, and the backoff
            // multiplier is Volley's default.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley delivers both listeners on the main thread, which the Toasts, dialog and
            // startActivity calls rely on.
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }
}
