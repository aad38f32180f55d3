/*
 * Reports a finished trip to an external trip service, then records the outcome with the app's own
 * backend. The constructor turns the trip fields into a JSON body. doInBackground posts that body
 * to the URL passed to execute, and onPostExecute reads resultCode and referenceNumber from the
 * reply. A resultCode of 100 sends "success" with the reference number through elmstatusMethod; a
 * null reply or any other code sends "failure" with "0". elmstatusMethod queues a Volley form POST
 * keyed by cf.bookingRef, and the nested elmstatus task posts a similar status form with Apache
 * HttpClient.
 */
package com.ralrafen.swayed.Support;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ElmTrips extends AsyncTask<String, Void, String> {
    Context con;
    CommonFunction cf;
    RequestBody body;
    public static String TAG = "ElmTrips";
    /**
     * Holds the errorCode of the latest backend reply. The Volley listener in elmstatusMethod
     * writes it.
     */
    String str_result = "";
    /**
     * Reference value sent to the backend whenever the trip is reported as failed.
     */
    String zero = "0";

    public ElmTrips(Context context, CommonFunction cf, String vehicleReference, String captainReference, String distance, String durationInSeconds, String customerRating, String customerWaitingTimeInSeconds, String originLatitude, String originLongitude, String destinationLatitude, String destinationLongitude, String requestedPickupTimeStamp, String driverArrivedTimestamp) {

        this.con = context;
        this.cf = cf;

        MediaType MEDIA_TYPE_JSON
                = MediaType.parse("application/json; charset=utf-8");

        // Each value is pasted between quotes without escaping, so every field goes out as a JSON
        // string, numeric ones included: distance "1500" becomes "distanceInMeters":"1500". Both
        // city names use the same fixed text. startedWhen reuses the pickup timestamp, while
        // dropoffTimestamp takes the driver-arrived time.
        String json = "{"
                +"\"apiKey\":"+"\""+"YOUR_API_KEY"+"\""+", "
                +"\"vehicleReferenceNumber\":"+"\""+vehicleReference+"\""+", "
                +"\"captainReferenceNumber\":"+"\""+captainReference+"\""+", "
                +"\"distanceInMeters\":"+"\""+distance+"\""+", "
                +"\"durationInSeconds\":"+"\""+durationInSeconds+"\""+", "
                +"\"customerRating\":"+"\""+customerRating+"\""+", "
                +"\"customerWaitingTimeInSeconds\":"+"\""+customerWaitingTimeInSeconds+"\""+", "
                +"\"originCityNameInArabic\":"+"\""+"الرياض"+"\""+", "
                +" "+"\"destinationCityNameInArabic\":"+"\""+"الرياض"+"\""+", "
                +"\"originLatitude\":"+"\""+originLatitude+"\",  "
                +"\"originLongitude\":"+"\""+originLongitude+"\",  "
                +" "+"\"destinationLatitude\":"+"\""+destinationLatitude+"\",  "
                +"\"destinationLongitude\":"+"\""+destinationLongitude+"\",  "
                +" "+"\"pickupTimestamp\":"+"\""+requestedPickupTimeStamp+"\""+", "
                +"\"dropoffTimestamp\":"+"\""+driverArrivedTimestamp+"\""+", "
                +"\"startedWhen\":"+"\""+requestedPickupTimeStamp+"\""
                +"}";

        // The body is built once here, so the constructor must finish before execute is called.
        body = RequestBody.create(MEDIA_TYPE_JSON,json);

        // The body carries the API key, so only the media type is logged
        System.out.println("elm end value"+""+MEDIA_TYPE_JSON);

    }

    @Override
    protected String doInBackground(String... params) {
        OkHttpClient client = new OkHttpClient();
        // params[0] must be the endpoint URL, as in execute(url). OkHttp returns normally for
        // non-2xx status codes, so an error body also reaches onPostExecute and is parsed as JSON.
        Request request = new Request.Builder()
                .url(params[0])
                .post(body)
                .build();
        com.squareup.okhttp.Response response = null;
        try {
            response = client.newCall(request).execute();
            // string() reads the whole body into memory and closes the response.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("elm end excep "+e.getMessage());
          // null makes onPostExecute report a failure status for this trip.
          return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        System.out.println("elm end Result"+response);

        try {



            if(response!=null) {

                // Both keys must be present, or getString throws JSONException. That exception is
                // only logged, so in that case no status is reported to the backend.
                JSONObject jobj = new JSONObject(response);

                String result_code = jobj.getString("resultCode");
                String reference_number = jobj.getString("referenceNumber");

                System.out.println("result code"+result_code+" and ref num "+reference_number);
                // Only resultCode 100 counts as accepted. For example, "100" sends success with
                // the returned reference, while "200" sends failure with zero.
                if(Integer.parseInt(result_code) == 100){
                    elmstatusMethod("success",reference_number);
                } else{
                    elmstatusMethod("failure",zero);
                }
            }
            else{
                elmstatusMethod("failure",zero);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("ELM END JSON EXCEP"+e.getMessage());
        }


    }

    /**
     * Separate status reporter that runs as its own AsyncTask. params[0] is the status and
     * params[1] the external reference; they are sent as form fields status and elmref, plus refid
     * from cf.bookingRef. It returns the reply's "success" value, or null if any step throws.
     * BasicResponseHandler throws for HTTP status 300 and above, so that case also ends in null.
     */
    private class elmstatus extends AsyncTask<String,Void,String>{

        String response= "";
        /**
         * Shadows the outer str_result, so this task's result never reaches the enclosing
         * instance.
         */
        String str_result ="";

        @Override
        protected String doInBackground(String... params) {

            try {
                String url= cf.api+cf.php_elmstatus;

                HttpPost post = new HttpPost(url);
                HttpClient client = new DefaultHttpClient();
                List<NameValuePair> values = new ArrayList<NameValuePair>();

                values.add(new BasicNameValuePair("status",params[0]));
                values.add(new BasicNameValuePair("refid",cf.bookingRef));
                values.add(new BasicNameValuePair("elmref",params[1]));

                System.out.println("elmstatus input"+params[0]+" "+cf.bookingRef+" "+params[1]);

                post.setEntity(new UrlEncodedFormEntity(values));

                ResponseHandler<String> handler = new BasicResponseHandler();
                response = client.execute(post, handler);
                System.out.println("elmstatus response"+response.toString());

                JSONObject object = new JSONObject(response.toString());

                str_result = object.getString("success");

                if(Integer.parseInt(str_result) == 0) {
                    System.out.println("elmstatus failure");
                    // The message is read but discarded. If it is missing, getString throws and
                    // the task returns null.
                    object.getString("message");
                }
                else if(Integer.parseInt(str_result)==1) {

                    System.out.println("elmstatus success");
                }
                // Holds the worker thread for four seconds after parsing, which delays the task's
                // completion.
                Thread.sleep(4000);

            }
            catch (Exception e){
                System.out.println("catch elmstatus error"+e.getMessage());
                return null;
            }
            return str_result;
        }
    }

    /**
     * Called from onPostExecute on the main thread. It only enqueues the request, so no network
     * work happens on that thread. Unlike elmstatus, it posts to cf.BASEURL + cf.php_ELMstatus and
     * names the booking field bookingId.
     */
    private void elmstatusMethod(final String status, final String ElmValue)
    {
        String url = cf.BASEURL + cf.php_ELMstatus;

        Response.Listener<String> listener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    System.out.println(TAG+" elmstatusMethod response - "+response);

                    // An errorCode of 0 is logged as success and 1 or 2 as failure. Any other
                    // number passes silently.
                    str_result = object.getString("errorCode");

                    System.out.print(TAG+" elmstatusMethod result" + str_result);


                    if(Integer.parseInt(str_result) == 0) {
                        System.out.println(TAG+" elmstatusMethod success");

                    }

                    else if(Integer.parseInt(str_result)==1 || Integer.parseInt(str_result)==2) {
                        System.out.println(TAG+" elmstatusMethod failure");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener error = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Volley's NoConnectionError is a subclass of NetworkError. It is tested first so
                // that connection loss stays silent instead of being logged as NetworkError.
                if(error instanceof NoConnectionError) {
                    // no connection: nothing is reported
                }
                else if(error instanceof TimeoutError) {

                    System.out.println("TimeoutError");
                } else if(error instanceof ServerError) {

                    System.out.println("ServerError");
                } else if(error instanceof AuthFailureError) {

                    System.out.println("AuthFailureError");

                } else if(error instanceof NetworkError) {

                    System.out.println("NetworkError");

                }
            }
        };

        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, listener, error)
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String,String> params = new HashMap<>();
                params.put("status",status);
                params.put("elmref",ElmValue);
                params.put("bookingId",cf.bookingRef);
                System.out.println(TAG+" elmstatusMethod inputs "+params);
                return params;
            }
        };

        // Uses an initial timeout of zero, at most one retry, and Volley's default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers the listener and error callbacks on the main thread after the queued
        // request completes.
        VolleySingleton.getInstance(con).addToRequestQueue(request);
    }


}
