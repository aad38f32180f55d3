/*
 * Checks the one-time code and completes registration. The code comes from the typed field on
 * Enter or from an SMS caught by SmsVerifyCatcher, and both paths run checkOtp. A match calls
 * registerMethod, whose POST body is built from the extras this activity was started with; a
 * mismatch only shows a Snackbar. The catcher follows the activity's start and stop and gets the
 * permission results, and Back hands the same extras back to RegisterActivity.
 */
package com.ralrafen.swayed.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last registration step. The OTP typed (or read from an incoming SMS) is checked against the one
 * RegisterActivity saved under "OTP_CODE"; the right one posts every registration value to
 * BASEURL + php_register. errorCode 0 opens LoginActivity.
 */
public class OTPActivity extends AppCompatActivity {
    String TAG = "OTPActivity";
    RelativeLayout lay_main;
    EditText et_otp;
    CommonFunction cf;
    Button btnenter;
    /**
     * Set from the field just before each checkOtp call, so the check uses the current text.
     */
    String str_otp = "";
    /**
     * Listens for incoming SMS only between onStart and onStop.
     */
    private SmsVerifyCatcher smsVerifyCatcher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_regotp);

        cf = new CommonFunction(OTPActivity.this);

        lay_main = findViewById(R.id.lay_main);
        et_otp = findViewById(R.id.et_otp);
        btnenter = findViewById(R.id.btn_enter);
        btnenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                str_otp = et_otp.getText().toString();
                checkOtp();
            }
        });

        // An SMS fills the field and submits at once, with no Enter tap. An SMS with no four-digit
        // code empties the field before the check runs.
        smsVerifyCatcher = new SmsVerifyCatcher(this, new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                String code = parseCode(message);//Parse verification code
                et_otp.setText(code);//set code in edit text
                System.out.println(TAG + " OTP Activity text autoset");
                str_otp = et_otp.getText().toString();
                checkOtp();
            }
        });
    }

    private void checkOtp() {
        // The stored code is reloaded into cf.OTP_Loadpref on every check. The comparison is an
        // exact String.equals, so a trailing space or an extra digit shows Invalid OTP.
        cf.LoadPreferences(OTPActivity.this);

        if (str_otp.equals(cf.OTP_Loadpref)) {
            registerMethod();
        } else {
            Snackbar.make(lay_main, "Invalid OTP", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the registration. errorCode 0: the Message and LoginActivity; any other code: the
     * Message.
     */
    private void registerMethod() {
        if (CommonFunction.isInternetOn()) {
            CommonFunction.showTProgress(OTPActivity.this);
            String url = CommonFunction.BASEURL + CommonFunction.php_register;

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        System.out.println(TAG + " registerMethod response - " + response);
                        CommonFunction.dismissTProgress();
                        String result = jsonObj.getString("errorCode");
                        System.out.print(TAG + " registerMethod result" + result);

                        // Any code other than 0 shows the server Message in a Snackbar and keeps
                        // this screen open for another try.
                        if (Integer.parseInt(result) == 0) {
                            Toast.makeText(OTPActivity.this, jsonObj.getString("Message"), Toast.LENGTH_SHORT).show();
                            // The same DeletePreferences call that Back makes runs before
                            // LoginActivity opens.
                            cf.DeletePreferences(OTPActivity.this);
                            Intent login = new Intent(OTPActivity.this, LoginActivity.class);
                            startActivity(login);
                            finish();
                        } else {
                            Snackbar.make(lay_main, jsonObj.getString("Message"), Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every error type gets the same toast; the type checks only choose the log
                    // line.
                    CommonFunction.dismissTProgress();
                    Toast.makeText(OTPActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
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
                    // every value RegisterActivity handed on in the extras
                    Intent reg = getIntent();
                    Map<String, String> params = new HashMap<String, String>();
                    // Each key reads one extra; an extra that the starting intent lacks gives null
                    // for that key.
                    params.put("captainIdentifynumber", reg.getStringExtra("CAPNO"));
                    params.put("phoneNumber", reg.getStringExtra("MOB"));
                    params.put("email", reg.getStringExtra("MAIL"));
                    params.put("dateOfBirth", reg.getStringExtra("DOB"));
                    params.put("captainRefnumber", reg.getStringExtra("CAPREF"));
                    params.put("vehicleSequencenumber", reg.getStringExtra("VEHNO"));
                    params.put("plateRight", reg.getStringExtra("PRIGHT"));
                    params.put("plateMiddle", reg.getStringExtra("PMID"));
                    params.put("plateLeft", reg.getStringExtra("PLEFT"));
                    params.put("plateNumber", reg.getStringExtra("PNUM"));
                    params.put("plateType", reg.getStringExtra("PTYPE"));
                    params.put("vehicleRefnum", reg.getStringExtra("VEHREF"));
                    params.put("captainName", reg.getStringExtra("CAPNAME"));
                    params.put("carType", reg.getStringExtra("CARTYPE"));
                    params.put("city", reg.getStringExtra("CITY"));
                    params.put("password", reg.getStringExtra("PWD"));
                    params.put("captainImage", reg.getStringExtra("CAPIMG"));
                    params.put("carImage1", reg.getStringExtra("CARIMG1"));
                    params.put("carImage2", reg.getStringExtra("CARIMG2"));
                    params.put("carImage3", reg.getStringExtra("CARIMG3"));
                    params.put("carImage4", reg.getStringExtra("CARIMG4"));
                    // Only three values are logged, so the password and the images stay out of the
                    // log.
                    System.out.println(TAG + " registerMethod input " + params.get("captainIdentifynumber") + " " + params.get("phoneNumber") + " " + params.get("vehicleSequencenumber"));
                    return params;
                }
            };
            // A 20 s timeout with zero retries means the registration is posted once. A timeout
            // goes to the error toast rather than to a second post.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(OTPActivity.this).addToRequestQueue(stringRequest);
        } else {
            Toast.makeText(OTPActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Preferences are cleared, and every extra is put back on the new intent, so
        // RegisterActivity receives the values it sent here.
        cf.DeletePreferences(OTPActivity.this);
        Intent back = new Intent(OTPActivity.this, RegisterActivity.class);
        back.putExtras(getIntent());
        startActivity(back);
        finish();
    }

    private String parseCode(String message) {
        // Word boundaries keep only standalone four-digit runs, so the digits inside 12345 do not
        // match. The loop keeps the last match: "Code 1234, ref 5678" gives "5678", and no match
        // returns "".
        Pattern p = Pattern.compile("\\b\\d{4}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The catcher starts listening here and stops in onStop, so codes are caught only while
        // this screen is visible.
        smsVerifyCatcher.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        smsVerifyCatcher.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the catcher receives the answer to its own SMS permission request.
        smsVerifyCatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
