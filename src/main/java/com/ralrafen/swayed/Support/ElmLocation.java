/*
 * Reports a vehicle's current position and whether it carries a customer. The constructor builds a
 * JSON body, doInBackground posts it with OkHttp to the URL given as the first execute argument,
 * and onPostExecute only logs the reply and its resultCode.
 */
package com.ralrafen.swayed.Support;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ElmLocation extends AsyncTask<String, Void, String> {
    RequestBody body;
    Context con;
    /**
     * Every value is sent as a JSON string, including the coordinates and the hasCustomer flag.
     * For example, latitude 24.7 becomes "currentLatitude":"24.7".
     */
    public ElmLocation(Context con, String latitude, String longitude, String vehicleReferenceNumber, String updatedWhen,
                              String hasCustomer) {
        this.con = con;
        String input;
        String apiKey = "YOUR_ELM_API_KEY";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        input = "{\"apiKey\":\"" + apiKey + "\", \"vehicleReferenceNumber\":\"" + vehicleReferenceNumber + "\", \"currentLatitude\":\"" + latitude + "\", \"currentLongitude\":\"" + longitude + "\", \"hasCustomer\":\"" + hasCustomer + "\", \"updatedWhen\":\"" + updatedWhen + "\"}";
        body = RequestBody.create(JSON, input);
        // the API key is masked in the log output
        System.out.println("elm has cus value" + input.replace(apiKey, "***"));
    }

    /**
     * Returns null on an IOException. A non-2xx reply does not throw, so its body is still
     * returned.
     */
    @Override
    protected String doInBackground(String... params) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(params[0])
                .post(body)
                .build();
        try {
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null result is ignored silently. A reply missing resultCode or resultMessage throws
     * JSONException and is only logged.
     */
    @Override
    protected void onPostExecute(String result) {
        System.out.println("elm has cus Result" + result);
        String resultCode = "";
        JSONObject obj_json;
        try {
            if (result != null) {
                obj_json = new JSONObject(result);

                resultCode = obj_json.getString("resultCode");
                String resultMessage = obj_json.getString("resultMessage");
                System.out.println("ElmLocation result code" + resultCode);
                // the result code is parsed but not acted upon
                Integer.parseInt(resultCode);


            }
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("JSON EXCEP" + e.getMessage());
        }

    }
}
