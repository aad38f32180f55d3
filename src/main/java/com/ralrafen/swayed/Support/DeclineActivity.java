/*
 * Sends the driver's decline of one booking as a form POST as soon as the object is built, and
 * handles the JSON reply on the main thread. The constructor checks connectivity and builds a
 * response listener, an error listener and a StringRequest whose fields are filled in when Volley
 * sends it. It then hands the request to the shared VolleySingleton queue. An errorCode of 0 shows
 * the server's Message and goes home online. An errorCode of 2 shows a modal notice and goes home
 * once it is dismissed, so both outcomes end in backHomeOnline.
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
import com.ralrafen.swayed.R;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain helper, not an Android component, twin of AcceptActivity. Constructing it sends the
 * decline request for bookingId and handles the result.
 */
public class DeclineActivity {
    /**
     * Local store that getParams reads the driver id from at send time, not at construction time.
     */
    getDb gdb;
    /**
     * Set only on the online path, so it stays null when no request is sent.
     */
    String JSON_URL_DECLINE;
    String TAG = "DeclineActivity";
    /**
     * Kept so backHomeOnline can write the driver status after the reply arrives.
     */
    CommonFunction cf;
    Context context;
    /**
     * Held in fields because getParams runs later, when Volley encodes the body, and must post the
     * values passed to the constructor.
     */
    String bookingid;
    String distance;

    /**
     * All the work happens in this constructor and nothing is returned, so a caller need not keep
     * the object; the listeners reach the fields they need through it.
     */
    public DeclineActivity(final Context context, final String bookingId, final String distance)
    {
        this.context = context;
        this.bookingid = bookingId;
        this.distance = distance;
        gdb = new getDb(context);

        cf = new CommonFunction(context);
        // Offline, a toast is shown and no request is sent.
        boolean isInternetAvailable = CommonFunction.isInternetOn();
        if (isInternetAvailable)
        {
            // The URL is built from CommonFunction.BASEURL as it stands when the constructor runs.
            JSON_URL_DECLINE = CommonFunction.BASEURL + CommonFunction.php_driverdecline;
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // A reply that is not JSON, or that lacks errorCode, or a code 0 reply without
                    // Message, ends in this catch with a stack trace and no screen change.
                    try {
                        JSONObject obj = new JSONObject(response);
                        System.out.println(TAG + " declinerideMethod response - " + response);
                        String status = obj.getString("errorCode");
                        System.out.print(TAG + " declinerideMethod result" + status);

                        // This runs for every parsed reply that has an errorCode, before the code
                        // is checked, so the OneSignal notifications are cleared even when no
                        // other branch acts.
                        OneSignal.clearOneSignalNotifications();

                        // errorCode is read as an integer: "0" takes this branch and "2" the
                        // dialog branch, and any other value leaves the screen as it is.
                        if (Integer.parseInt(status) == 0) {
                            Toast.makeText(context, obj.getString("Message").toString(), Toast.LENGTH_SHORT).show();
                            backHomeOnline();

                        } else if (Integer.parseInt(status) == 2) {
                            // Because setCancelable is false, back or a touch outside cannot close
                            // the dialog, so OK is the only way out and it always runs
                            // backHomeOnline.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(context.getResources().getString(R.string.bookinghasbeenaceepetanotherdriver))
                                    .setCancelable(false)
                                    .setNeutralButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // An exception from dismiss or from starting
                                            // MainActivity is printed here rather than thrown out
                                            // of the click handler.
                                            try {
                                                dialog.dismiss();
                                                backHomeOnline();

                                            } catch (Exception e) {
                                                System.out.println("CHK DECLINE ALERT Excep " + e.getMessage());

                                            }
                                        }

                                    });
                            //Creating dialog box
                            AlertDialog alert = builder.create();

                            alert.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Every Volley failure shows the same connection toast first, whatever its type; the
            // instanceof chain below only chooses the log line.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, context.getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();

                    // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                    // tested before the NetworkError branch.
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

            // Form-encoded POST: Volley calls getParams while it builds the body, so driverId is
            // whatever getDb holds at that moment.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL_DECLINE, responseListener, errorListener) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("bookingId", bookingid);
                    params.put("driverId", gdb.getdriverid());
                    params.put("dist", distance);
                    System.out.println(TAG + " declinerideMethod input " + params);
                    return params;
                }
            };
            // The arguments are the initial timeout in milliseconds (0), the maximum number of
            // retries (1) and the backoff multiplier applied to the timeout on each retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // getInstance creates the shared queue on first use, so this request joins the same
            // queue as the rest of the app.
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The driver is back online and free, on the home screen.
     */
    private void backHomeOnline() {
        cf.saveDriverStatus("online", "1");
        cf.saveLocationStatus("0");
        // CLEAR_TOP removes any activities above an existing MainActivity in its task instead of
        // stacking another copy on top of them.
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets the start work when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
