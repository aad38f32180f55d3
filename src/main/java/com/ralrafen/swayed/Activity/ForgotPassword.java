/*
 * Starts password recovery from a country code and mobile number. The send button's handler strips
 * one leading zero, validates the number and checks connectivity. It then calls ForgotPwdMethod,
 * which posts the number through Volley; an errorCode of 0 stores the returned Otp under OTP_CODE
 * and opens FgtOTPActivty with the combined number as STRMOB. The click handler fills the shared
 * fields code, mob and JSON_URL_FPWD, and the request callbacks read them. fgtpwdMethod,
 * FPWDUsingVOLLEY and the Fgtpwd task are further request paths that end at LoginActivity; the
 * last two first text a received password to the number through Sms_Global_Mobily.
 */
package com.ralrafen.swayed.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hbb20.CountryCodePicker;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.MyApplication;
import com.ralrafen.swayed.Support.Sms_Global_Mobily;
import com.ralrafen.swayed.Support.VolleySingleton;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    EditText et_mobnum;
    Button btnsend;
    CommonFunction cf;
    Sms_Global_Mobily sms;
    CountryCodePicker ccp;
    /**
     * Shared request state: code and mob are set in clicker and read later by getParams and the
     * SMS paths; str_result holds the last parsed result code, strpwd the last received password
     * and str_otp the last OTP.
     */
    String code = "",mob="",strpwd="",str_result="",str_otp="";
    LinearLayout fgt_lay;
    public static String TAG = "ForgotPassword";
    /**
     * GET URL built in clicker from cf.api, cf.php_FPWD and the number; it stays "" until clicker
     * has run.
     */
    String JSON_URL_FPWD = "";
    /**
     * Country code followed by the local number, passed as STRMOB to FgtOTPActivty.
     */
    String STRMob = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_fgtpwd);
        cf = new CommonFunction(ForgotPassword.this);
        sms = new Sms_Global_Mobily(this);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        et_mobnum = (EditText) findViewById(R.id.et_mobnum);
        fgt_lay = findViewById(R.id.new_fgt);
    }

    /**
     * Dispatches on the clicked view's id; only the send button has a case, so other ids do
     * nothing.
     */
    public void clicker(View v)
    {
        switch (v.getId())
        {
            case R.id.btnsend:

                code = ccp.getSelectedCountryCode();
                mob = et_mobnum.getText().toString();
                // Only one leading zero is removed: "0501234567" becomes "501234567", and "00501"
                // becomes "0501".
                if (mob.startsWith("0")) {
                    mob = mob.substring(1);
                    System.out.println("newfgtpwd mobnum" + mob);
                }
                // Checked after stripping, so an input of just "0" counts as empty and gets the
                // prompt.
                if (mob.trim().equals("")) {
                    Snackbar.make(fgt_lay,getResources().getString(R.string.pleaseentermobnum), Snackbar.LENGTH_LONG).show();

                } else {
                    System.out.println("FGT PWD MOB CODE"+mob);
                    if (cf.isInternetOn()) {

                        JSON_URL_FPWD = cf.api + cf.php_FPWD + mob;
                        System.out.println("FPWD URL "+JSON_URL_FPWD);
                        // Plain concatenation with no separator, for example code "44" and mob
                        // "7700900123" give "447700900123".
                        STRMob=code+mob;
                        ForgotPwdMethod();
                    } else {
                        Snackbar.make(fgt_lay,getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_LONG).show();

                    }
                }
                break;
        }
    }

    /**
     * Posts phoneNumber and countryCode to cf.BASEURL + cf.php_fpwd and keeps a progress dialog up
     * until a response or error arrives.
     */
    private void ForgotPwdMethod() {
        if (cf.isInternetOn()) {
            cf.showTProgress(ForgotPassword.this);
            String URL = cf.BASEURL + cf.php_fpwd;


            Response.Listener<String> Success = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jobject = new JSONObject(response);
                        // the response carries the OTP, so its body is not logged
                        System.out.println(TAG+" ForgotPwdMethod response received");
                        // Dismissed before branching; the catch below dismisses separately, so a
                        // malformed body also closes the dialog.
                        cf.dismissTProgress();

                        str_result = jobject.getString("errorCode");
                        System.out.print(TAG+" ForgotPwdMethod result" + str_result);
                        // Only 0 and 2 are handled; any other errorCode closes the dialog and
                        // shows nothing.
                        if (Integer.parseInt(str_result) == 0) {
                            str_otp = jobject.getString("Otp");
                            // Saved through cf before the next screen opens, because FgtOTPActivty
                            // checks codes against values it reloads from preferences.
                            cf.SavePreferences("OTP_CODE", str_otp, ForgotPassword.this);

                            Intent otp = new Intent(ForgotPassword.this, FgtOTPActivty.class);
                            otp.putExtra("STRMOB", STRMob);
                            startActivity(otp);
                            // Finishing removes this screen, which is why back on the OTP screen
                            // starts ForgotPassword explicitly instead of returning here.
                            finish();
                        } else if (Integer.parseInt(str_result) == 2)
                        {
                            Snackbar.make(fgt_lay, jobject.getString("Message").toString(), Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cf.dismissTProgress();
                        Toast.makeText(ForgotPassword.this,
                                getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            Response.ErrorListener Error = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every error gets the same toast; the instanceof chain below only chooses a
                    // log line.
                    cf.dismissTProgress();
                    Toast.makeText(ForgotPassword.this,
                            getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    // NoConnectionError is tested before NetworkError because Volley makes it a
                    // subclass of NetworkError; this empty branch keeps it out of the NetworkError
                    // log.
                    if (error instanceof com.android.volley.NoConnectionError) {

                    } else if (error instanceof com.android.volley.TimeoutError) {
                        System.out.println("TimeoutError");
                    } else if (error instanceof com.android.volley.ServerError) {
                        System.out.println("ServerError");
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        System.out.println("AuthFailureError");
                    } else if (error instanceof com.android.volley.NetworkError) {
                        System.out.println("NetworkError");
                    }
                }
            };

            StringRequest request = new StringRequest(Request.Method.POST, URL,
                    Success, Error) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("phoneNumber", mob);
                    params.put("countryCode", code);

                    System.out.println(TAG+" ForgotPwdMethod input "+params);
                    return params;
                }
            };
            // One retry with backoff multiplier 1.0; Volley adds the current timeout times the
            // multiplier, so the retry waits twice the default timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1,
                    1.0f));

            // Queued on the VolleySingleton queue; Volley delivers the callbacks later on the main
            // thread.
            VolleySingleton.getInstance(ForgotPassword.this).addToRequestQueue(
                    request);
        } else {
            Toast.makeText(ForgotPassword.this,
                    getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posts mobileNumber and countryCode to cf.BASEURL + cf.php_fgtpwd; errorCode 0 goes to
     * LoginActivity, 1 or 2 shows the server's Message, and other codes only close the dialog.
     */
    private void fgtpwdMethod() {
        if (cf.isInternetOn()) {
            cf.showTProgress(ForgotPassword.this);
            String URL = cf.BASEURL + cf.php_fgtpwd;


            Response.Listener<String> Success = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jobject = new JSONObject(response);
                        System.out.println(TAG+" fgtpwdMethod response - " + response);
                        cf.dismissTProgress();

                        str_result = jobject.getString("errorCode");
                        System.out.print(TAG+" fgtpwdMethod result" + str_result);
                        if (Integer.parseInt(str_result) == 0) {

                            startActivity(new Intent(ForgotPassword.this, LoginActivity.class));
                            finish();
                        } else if (Integer.parseInt(str_result) == 1) {
                            Snackbar.make(fgt_lay,jobject.getString("Message").toString(), Snackbar.LENGTH_LONG).show();

                        } else if (Integer.parseInt(str_result) == 2) {
                            Snackbar.make(fgt_lay,jobject.getString("Message").toString(), Snackbar.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cf.dismissTProgress();
                        Toast.makeText(ForgotPassword.this,
                                getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            Response.ErrorListener Error = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    cf.dismissTProgress();
                    Toast.makeText(ForgotPassword.this,
                            getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    if (error instanceof com.android.volley.NoConnectionError) {

                    } else if (error instanceof com.android.volley.TimeoutError) {
                        System.out.println("TimeoutError");
                    } else if (error instanceof com.android.volley.ServerError) {
                        System.out.println("ServerError");
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        System.out.println("AuthFailureError");
                    } else if (error instanceof com.android.volley.NetworkError) {
                        System.out.println("NetworkError");
                    }
                }
            };

            StringRequest request = new StringRequest(Request.Method.POST, URL,
                    Success, Error) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("mobileNumber", mob);
                    params.put("countryCode", code);

                    System.out.println(TAG+" fgtpwdMethod input "+params);
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1,
                    1.0f));

            VolleySingleton.getInstance(ForgotPassword.this).addToRequestQueue(
                    request);
        } else {
            Toast.makeText(ForgotPassword.this,
                    getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends a GET to JSON_URL_FPWD, so clicker must have built that URL first; unlike the POST
     * paths it shows the dialog without checking connectivity.
     */
    private void FPWDUsingVOLLEY()
    {
        cf.showTProgress(ForgotPassword.this);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                JSON_URL_FPWD, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                cf.dismissTProgress();
                // the response carries the password, so its body is not logged
                System.out.println("FPWD resp received");

                try {
                    JSONObject obj = new JSONObject(response);
                    
                    // A success value of 0 means failure and its message is shown; any other
                    // number is treated as success.
                    if (Integer.parseInt(obj.getString("success")) == 0)
                    {
                        System.out.println("FPWD FAILURE"+obj.getString("message").toString());
                        Snackbar.make(fgt_lay,obj.getString("message").toString(), Snackbar.LENGTH_LONG).show();
                    }
                    else
                    {
                        JSONArray product_array = obj.getJSONArray("product");
                        // With several entries the last password wins; with an empty array strpwd
                        // keeps its earlier value, which starts as "".
                        for (int j = 0; j < product_array.length(); j++) {
                            JSONObject pro_obj = product_array.getJSONObject(j);

                            strpwd = pro_obj.getString("password");
                            System.out.println("fgtpwd received");
                        }
                        try {
                            String msg = getResources().getString(R.string.msg_fgtpwd) + " " + strpwd;
                            // The password is appended after a space to the msg_fgtpwd text and
                            // sent to mob, which lacks the country code; if sending throws, the
                            // screen stays open and only a log line is written.
                            sms.sendSms(msg, mob);

                            startActivity(new Intent(ForgotPassword.this, LoginActivity.class));
                            finish();
                        } catch (Exception e) {
                            System.out.println("fgtpwd=" + e.getMessage());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("FPWD Excep "+e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                cf.dismissTProgress();
                // Only a lost connection gets a message; other errors just close the dialog.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(ForgotPassword.this,
                            getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };


        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq,
                "req_fpwd");

    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in the task and removes the
        // activities above it; finish also drops this screen.
        Intent calllogin = new Intent(ForgotPassword.this, LoginActivity.class);
        calllogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(calllogin);
        finish();
    }

    /**
     * Runs a form-post path off the UI thread: mobilenum goes to cf.api + cf.php_forgotpwd, and
     * the parsed result code reaches onPostExecute on the UI thread.
     */
    private class Fgtpwd extends AsyncTask<String, Void, String> {
        /**
         * These shadow the outer strpwd and str_result, so this task never changes the outer
         * fields.
         */
        String response = "", str_message = "", strpwd = "", str_result = "";

        @Override
        protected String doInBackground(String... arg0) {
            try {

                String jsonurl = cf.api + cf.php_forgotpwd;
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(jsonurl);

                List<NameValuePair> nameValuePairs = new ArrayList<>();

                nameValuePairs.add(new BasicNameValuePair("mobilenum", mob));
                System.out.println("fgtpwd input"+mob);

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // BasicResponseHandler returns the body as a string and throws for status codes of
                // 300 and above, which the catch turns into a null result.
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // Execute HTTP Post Request
                response = httpclient.execute(httppost, responseHandler);
                // the response carries the password, so its body is not logged
                System.out.println("fgtpwd response received");
                JSONObject obj = new JSONObject(response);

                str_result = obj.getString("success");
                // Result "0" keeps the server message and "1" keeps the last password in the
                // product array; any other value passes to onPostExecute unchanged.
                if (Integer.parseInt(str_result) == 0) {

                    System.out.println("fgtpwd failure");

                    str_message = obj.getString("message");

                } else if (Integer.parseInt(str_result) == 1) {

                    System.out.println("fgtpwd success");
                    JSONArray product_array = obj.getJSONArray("product");
                    for (int j = 0; j < product_array.length(); j++) {
                        JSONObject pro_obj = product_array.getJSONObject(j);

                        strpwd = pro_obj.getString("password");
                        System.out.println("fgtpwd received");

                    }
                }


            } catch (Exception e) {
                System.out.println("AsyncTask fgtpwd error" + e.getMessage());
                // Null makes onPostExecute do nothing beyond closing the dialog.
                return null;
            }
            return str_result;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; onPostExecute dismisses the dialog on
            // every path.
            cf.showTProgress(ForgotPassword.this);
        }

        @Override
        protected void onPostExecute(String result) {
            cf.dismissTProgress();
            if (result != null) {
                try {

                    // Compared as strings: a server value "01" parses to 1 above and fills strpwd,
                    // but here it falls to the last branch.
                    if (result.equals("1")) {
                        try {
                            String msg = getResources().getString(R.string.msg_fgtpwd) + " " + strpwd;
                            sms.sendSms(msg, mob);

                            startActivity(new Intent(ForgotPassword.this, LoginActivity.class));
                            finish();
                        } catch (Exception e) {
                            System.out.println("fgtpwd=" + e.getMessage());
                        }

                    } else if (result.equals("0")) {
                        Snackbar.make(fgt_lay,str_message, Snackbar.LENGTH_LONG).show();
                    } else {
                        // Any other result code is shown as the connectivity prompt.
                        Snackbar.make(fgt_lay,getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    System.out.println("fgtpwd excep=" + e.getMessage());
                }
            }
        }
    }
}
