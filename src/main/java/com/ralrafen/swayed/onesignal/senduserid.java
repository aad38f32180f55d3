/*
 * Sends the given player id and the locally stored driver id to the server's update-player-id
 * endpoint as a Volley POST. All the work happens in the constructor, which queues the request and
 * returns before any reply. Replies and errors are only printed to standard output, and nothing is
 * passed back to the caller.
 */
package com.ralrafen.swayed.onesignal;

import android.content.Context;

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
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.VolleySingleton;
import com.ralrafen.swayed.Support.getDb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class senduserid {

    public static String TAG = "senduserid";
    CommonFunction cf;
    String JSON_URL_USERID = "";
    /**
     * Read later by getParams when Volley builds the request body, so they must be set before the
     * request is queued.
     */
    String userid = "", driverid = "";
    getDb gdb;

    public senduserid(String value, Context context) {
        gdb = new getDb(context);
        userid = value;
        // The driver id is taken from the local database at construction time, not when the
        // request is sent.
        driverid = gdb.getdriverid();
        System.out.println("senduserdriveid" + driverid + " " + userid);
        // The full endpoint is the shared base URL joined with the update-player-id script path.
        String jsonUrl = CommonFunction.BASEURL + CommonFunction.php_updateplayerid;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject serverResponse;
                String errorCode;
                try {
                    serverResponse = new JSONObject(response);
                    System.out.println(TAG + " senduserid response - " + response);
                    // A reply without errorCode makes getString throw, which lands in the catch
                    // below and logs nothing more.
                    errorCode = serverResponse.getString("errorCode");
                    System.out.print(TAG + " senduserid result" + errorCode);
                    // errorCode arrives as a string and is parsed to an int. 0 logs success, 1 and
                    // 2 log their Message as failures, and any other value is ignored.
                    if (Integer.parseInt(errorCode) == 0) {
                        String Message = serverResponse.getString("Message").toString();
                        System.out.println("senduserid SUCCES " + Message);

                    } else if (Integer.parseInt(errorCode) == 1) {
                        String Message = serverResponse.getString("Message").toString();
                        System.out.println("senduserid SFAILURE" + Message);
                    } else if (Integer.parseInt(errorCode) == 2) {
                        String Message = serverResponse.getString("Message").toString();
                        System.out.println("senduserid SFAILURE" + Message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of NetworkError in Volley, so it must be checked
                // before NetworkError or a missing connection would be printed as NetworkError.
                // Error types not listed here, such as ParseError, print nothing.
                if (error instanceof NoConnectionError) {
                    // no connection: nothing is reported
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

        StringRequest stringRequest = new StringRequest(Request.Method.POST, jsonUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("playerId", userid);
                params.put("driverId", driverid);

                System.out.println(TAG + " senduserid input " + params);
                return params;
            }
        };
        // Initial timeout DEFAULT_TIMEOUT_MS (2500 ms), one retry, and a backoff multiplier of 1.0,
        // so the retry waits 2500 + 2500 × 1.0 = 5000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0F));
        // Adding to the shared queue runs the request asynchronously, and the listeners above are
        // called back on the main thread.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

}
