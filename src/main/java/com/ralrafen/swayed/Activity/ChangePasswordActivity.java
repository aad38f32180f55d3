/*
 * Lets the user set a new password for the phone number passed in the "STRMOB" intent extra. A
 * button click validates the two fields on the device, then changePwdMethod posts the phone number
 * and password through the shared Volley queue. The fields str_pwd and STRMOB carry values from
 * onCreate and the click handler into getParams, which Volley calls later when it sends the
 * request. An errorCode of 0 in the reply leads to LoginActivity, and 2 shows the server message
 * in a Snackbar. Back returns to FgtOTPActivty.
 */
package com.ralrafen.swayed.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * CommonFunction helper used for the connectivity check and for the progress indicator around
     * the request.
     */
    CommonFunction cf;

    /**
     * Anchor view for the Snackbar shown when the server answers with errorCode 2.
     */
    LinearLayout fgt_lay;

    EditText et_pwd, et_rep_pwd;
    Button btnupdate;

    String TAG = "ChangePasswordActivity";
    /**
     * str_pwd is set on each click and read later by getParams, so it must be filled before
     * changePwdMethod queues the request; STRMOB stays empty if the intent carries no extras.
     */
    String str_pwd = "", str_rep_pwd = "", STRMOB = "";

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock is applied only below API level O; on O and later this code leaves the
        // orientation unrestricted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_changepwd);

        Bundle getValues = getIntent().getExtras();
        if (getValues != null) {
            // Bundle.getString returns null for a missing key, so STRMOB can become null even when
            // other extras are present.
            STRMOB = getValues.getString("STRMOB");
            System.out.println(" getValues " + getValues);
        }

        cf = new CommonFunction(ChangePasswordActivity.this);
        fgt_lay = (LinearLayout) findViewById(R.id.new_fgt);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_rep_pwd = (EditText) findViewById(R.id.et_rep_pwd);
        btnupdate = (Button) findViewById(R.id.btnupdate);
        btnupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_pwd = et_pwd.getText().toString().trim();
                str_rep_pwd = et_rep_pwd.getText().toString().trim();
                // Length is measured after trimming, so "  12 " counts as 2 characters and is
                // rejected, while "ab c" counts as 4 and passes; any characters count, not only
                // digits.
                if (str_pwd.length() < 4) {
                    Toast.makeText(ChangePasswordActivity.this, "Password should be atleast 4 digits", Toast.LENGTH_SHORT).show();
                } else if (!str_pwd.equals(str_rep_pwd)) {
                    Toast.makeText(ChangePasswordActivity.this, "Password mismatch", Toast.LENGTH_SHORT).show();
                } else {
                    changePwdMethod();
                }
            }
        });
    }

    private void changePwdMethod() {
        // When offline nothing is queued and only a toast is shown.
        if (cf.isInternetOn()) {
            cf.showTProgress(ChangePasswordActivity.this);

            String updatepwdurl = CommonFunction.BASEURL + CommonFunction.php_updatepwd;
            StringRequest strupdatepwdreq = new StringRequest(Request.Method.POST, updatepwdurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                System.out.println(TAG + " changePwdMethod response - " + response);
                                // The progress indicator is dismissed before errorCode is read, so
                                // it closes on every reply that parses as JSON; the catch block
                                // closes it when parsing fails.
                                cf.dismissTProgress();
                                String str_result = json.getString("errorCode");
                                System.out.print(TAG + " changePwdMethod result" + str_result);

                                // errorCode 0 means success: the server message is toasted, login
                                // opens, and finish keeps Back from returning to this screen.
                                if (Integer.parseInt(str_result) == 0) {
                                    Toast.makeText(ChangePasswordActivity.this, (json.getString("Message")).toString(), Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
                                    finish();
                                } else if (Integer.parseInt(str_result) == 2) {
                                    Snackbar.make(fgt_lay, json.getString("Message").toString(), Snackbar.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                cf.dismissTProgress();
                                Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Every failure shows the same generic toast; the type checks below only write
                    // to the log.
                    cf.dismissTProgress();
                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    if (volleyError instanceof NoConnectionError) {

                    } else if (volleyError instanceof TimeoutError) {
                        System.out.println("TimeoutError");
                    } else if (volleyError instanceof ServerError) {
                        System.out.println("ServerError");
                    } else if (volleyError instanceof AuthFailureError) {
                        System.out.println("AuthFailureError");
                    } else if (volleyError instanceof NetworkError) {
                        System.out.println("NetworkError");
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    params.put("phoneNumber", STRMOB);
                    params.put("password", str_pwd);

                    // log only the parameter names, never the password
                    System.out.println(TAG + " changePwdMethod input " + params.keySet());

                    return params;
                }
            };
            // Default timeout, retry count and backoff; each retry resends the same parameters.
            strupdatepwdreq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the app-wide Volley queue, which delivers the listener callbacks on the
            // main thread.
            VolleySingleton.getInstance(ChangePasswordActivity.this).addToRequestQueue(strupdatepwdreq);

        } else {
            Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back opens FgtOTPActivty and finishes this screen instead of the default pop to the previous
     * activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ChangePasswordActivity.this, FgtOTPActivty.class));
        finish();
    }
}
