/*
 * Checks a one-time code for the forgot-password flow: the user types it and presses enter, or
 * SmsVerifyCatcher pulls it from an incoming SMS and submits it at once. Both paths reload
 * preferences and compare the text against cf.OTP_Loadpref. A match opens ChangePasswordActivity
 * with STRMOB passed on and finishes this screen. The catcher is built in onCreate, follows the
 * activity's onStart and onStop, and is handed permission results.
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

import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.CommonFunction;
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FgtOTPActivty extends AppCompatActivity{
    String TAG = "FgtOTPActivty";
    RelativeLayout lay_main;
    EditText et_otp;
    CommonFunction cf;
    Button btnenter;
    String str_otp = "";
    /**
     * Number received as the STRMOB extra and forwarded unchanged to ChangePasswordActivity; stays
     * "" when the activity starts with no extras.
     */
    String STRMOB = "";
    private SmsVerifyCatcher smsVerifyCatcher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_otp);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getString gives null when extras exist but lack the key, and that null is
            // then forwarded.
            STRMOB =extras.getString("STRMOB");
            System.out.println(" getValues "+extras);
        }
        cf=new CommonFunction(FgtOTPActivty.this);

        lay_main = findViewById(R.id.lay_main);

        et_otp = findViewById(R.id.et_otp);
        btnenter = findViewById(R.id.btn_enter);
        btnenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                str_otp=et_otp.getText().toString();
                // Reloaded on every press, so the comparison reads whatever LoadPreferences puts
                // into cf.OTP_Loadpref at that moment.
                cf.LoadPreferences(FgtOTPActivty.this);

                if (str_otp.equals(cf.OTP_Loadpref)) {

                    Intent changepwd = new Intent(FgtOTPActivty.this,ChangePasswordActivity.class);
                    changepwd.putExtra("STRMOB",STRMOB);
                    startActivity(changepwd);
                    finish();

                }
                else{
                    Snackbar.make(lay_main, "Invalid OTP", Snackbar.LENGTH_LONG).show();

                }
            }
        });

        // Runs when the catcher delivers an SMS; the parsed code is written into the field and
        // then checked exactly as a button press would.
        smsVerifyCatcher = new SmsVerifyCatcher(this, new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                String code = parseCode(message);//Parse verification code
                et_otp.setText(code);//set code in edit text
                System.out.println(TAG+" OTP Activity text autoset");
                str_otp=et_otp.getText().toString();
                cf.LoadPreferences(FgtOTPActivty.this);

                if (str_otp.equals(cf.OTP_Loadpref)) {

                    Intent changepwd = new Intent(FgtOTPActivty.this,ChangePasswordActivity.class);
                    changepwd.putExtra("STRMOB",STRMOB);
                    startActivity(changepwd);
                    finish();

                }
                else{
                    Snackbar.make(lay_main, "Invalid OTP", Snackbar.LENGTH_LONG).show();

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clears preferences through cf, then starts ForgotPassword afresh and finishes, so this
        // screen does not stay in the back stack.
        cf.DeletePreferences(FgtOTPActivty.this);
        Intent fgtpwd = new Intent(FgtOTPActivty.this, ForgotPassword.class);
        startActivity(fgtpwd);
        finish();
    }

    /**
     * Keeps the last standalone run of exactly four digits: "Code 1234, ref 5678" gives "5678",
     * while "123456" has no word boundary inside it, so nothing matches and "" is returned.
     */
    private String parseCode(String message) {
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
        // Paired with onStop so the catcher's start and stop follow the activity's visible
        // lifetime.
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
        // Forwarded so the catcher receives the outcome of any permission request it makes.
        smsVerifyCatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
