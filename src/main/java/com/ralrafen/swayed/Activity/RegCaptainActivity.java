/*
 * First step of captain registration. The form takes a captain number, mobile, mail and date of
 * birth and rejects the input unless all four are non-empty. It then posts the captain number and
 * the mobile with its country code to the server check through the shared Volley queue. When
 * errorCode is 0, a dialog shows the captain reference, and all values plus the reference are
 * passed to RegVehicleActivity. The inputs live in public static fields, so the request's
 * getParams reads whatever they hold when Volley builds the body.
 */
package com.ralrafen.swayed.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.hbb20.CountryCodePicker;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegCaptainActivity extends AppCompatActivity {
String TAG="RegCaptainActivity" ;
/**
 * These static fields are shared by every instance of this screen and keep their values after it
 * finishes; each click on the register button overwrites them before the request is sent.
 */
public static String str_capno="";
public static String str_mob="";
public static String str_mail="";
public static String str_dob="";
/**
 * Holds the errorCode string from the most recent check response.
 */
public static String str_result ="";
    private boolean isDelete;
    Button btn_guide,btn_reg;
    EditText et_capno,et_mob,et_mail,et_dob;
    CommonFunction cf;
    CountryCodePicker ccp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_regcaptain);

        cf=new CommonFunction(this);
        et_mail=(EditText)findViewById(R.id.et_mail);
        et_dob=(EditText)findViewById(R.id.et_dob);
        et_capno=(EditText)findViewById(R.id.et_capno);
        et_mob=(EditText)findViewById(R.id.et_mob);
        ccp=(CountryCodePicker)findViewById(R.id.ccp);
        btn_guide=(Button)findViewById(R.id.btn_guide);
        btn_reg=(Button)findViewById(R.id.btn_reg);

// The guide screen is started without finishing this one, so back from the guide returns to this
// form.
btn_guide.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        Intent i=new Intent(RegCaptainActivity.this,DriverGudieActivity.class);
        startActivity(i);
    }
});
    btn_reg.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            str_mob=et_mob.getText().toString().trim();
            // drop a leading zero before the country code is prepended
            if (str_mob.startsWith("0")) {
                str_mob=str_mob.substring(1);
                System.out.println("RegCap mobnum"+str_mob);
            }
            str_mail=et_mail.getText().toString().trim();
            str_dob=et_dob.getText().toString().trim();
            str_capno=et_capno.getText().toString().trim();
            // The empty check runs after the leading zero is stripped, so a mobile entered as just
            // "0" becomes "" and is rejected.
            if (str_capno.equals("") || str_dob.equals("") || str_mail.equals("") ||str_mob.equals("") ) {
                Toast.makeText(RegCaptainActivity.this,"Please fill all details",Toast.LENGTH_SHORT).show();
            } else {
                // The country code is added after the leading zero is removed and the empty check.
                // For example, "0501234567" with code "971" gives "971501234567".
                str_mob=ccp.getSelectedCountryCode()+str_mob;
                // Runs only when all four fields are non-empty and the mobile already has its
                // country code.
                validateCIN();
            }

        }
    });

    }
    /**
     * Shows the progress indicator, builds the URL from cf.BASEURL plus cf.php_checkcin, and
     * queues a form POST. The response or error listener later dismisses the progress on the main
     * thread.
     */
    private void validateCIN() {

        cf.showTProgress(RegCaptainActivity.this);
        String validateReg_url = cf.BASEURL + cf.php_checkcin;

        Response.Listener<String> stringListener = new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    System.out.println(TAG+" validateCIN response - "+response);
                    // The progress is dismissed once the body parses as JSON; a body that is not
                    // JSON is dismissed in the catch below.
                    cf.dismissTProgress();
                    str_result = jsonObj.getString("errorCode");
                    System.out.print(TAG + "" +
                            " validateCIN result" + str_result);
                    // For a non-zero errorCode nothing more happens: the progress is already gone,
                    // no message is shown and the user stays on the form.
                    if (Integer.parseInt(str_result) == 0) {

                        // The reference is kept on cf and also sent forward as the CAPREF extra.
                        cf.CAP_REF=jsonObj.getString("captainRefnumber");
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegCaptainActivity.this);
                        builder.setTitle("Success")
                                .setMessage("ReferenceNumber"+cf.CAP_REF)
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        dialog.dismiss();
                                        // The extra keys CAPNO, MOB, MAIL, DOB and CAPREF are the
                                        // ones RegVehicleActivity.getValues reads; MOB already
                                        // carries the country code. This screen is finished, so
                                        // the vehicle step's back button starts a new instance.
                                        Intent i=new Intent(RegCaptainActivity.this,RegVehicleActivity.class);
                                        i.putExtra("CAPNO", str_capno);
                                        i.putExtra("MOB", str_mob);
                                        i.putExtra("MAIL", str_mail);
                                        i.putExtra("DOB", str_dob);
                                        i.putExtra("CAPREF", cf.CAP_REF);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        // The dialog can't be cancelled, so OK is the only way out, and OK always
                        // moves on to the vehicle step.
                        alert.setCancelable(false);
                        alert.show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cf.dismissTProgress();
                    Toast.makeText(RegCaptainActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
            }
        };


        // Every failure dismisses the progress and shows the same toast; the error subtype is only
        // logged, and a NoConnectionError logs nothing.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cf.dismissTProgress();
                Toast.makeText(RegCaptainActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                if (!(error instanceof NoConnectionError)) {
                    if (error instanceof TimeoutError) {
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
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, validateReg_url, stringListener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body is form-encoded with only captainIdentifynumber and phoneNumber; mail
                // and date of birth are not sent at this step.
                Map<String, String> params = new HashMap<String, String>();

                params.put("captainIdentifynumber", str_capno);
                params.put("phoneNumber", str_mob);
                System.out.println(TAG +" validateCIN input "+params);

                return params;
            }
        };

        // The first attempt times out after 5000 ms; later attempts use Volley's default retry
        // count and backoff multiplier.
        int MY_SOCKET_TIMEOUT_MS=5000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(RegCaptainActivity.this).addToRequestQueue(stringRequest);
    }
    @Override
    public void onBackPressed() {
        // Back leads to SplitActivity and finishes this screen, so the form's contents are lost.
        Intent i = new Intent(RegCaptainActivity.this, SplitActivity.class);
        startActivity(i);
        finish();
    }
}
