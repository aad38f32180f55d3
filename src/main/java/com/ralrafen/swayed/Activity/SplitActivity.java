/*
 * Routes the app start. When the local database returns a driver id, MainActivity opens and this
 * screen finishes before any layout is set. Otherwise each button opens its screen and finishes
 * this one, so Back from there does not land here.
 */
package com.ralrafen.swayed.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.getDb;

/**
 * Launcher. A driver already logged in (a Driver_Credentials row with drstatus '1') goes straight
 * to MainActivity; otherwise Login opens LoginActivity and Register opens CountryActivity.
 */
public class SplitActivity extends AppCompatActivity {
    String TAG = "SplitActivity";
    CommonFunction cf;
    getDb gdb;
    Button btn_login, btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        cf = new CommonFunction(this);
        gdb = new getDb(this);

        // The return stops onCreate after finish, so the layout and buttons below are never set up
        // for a logged-in driver.
        if (gdb.getdriverid() != null) {
            System.out.println(TAG + " logged in driver " + gdb.getdriverid());
            startActivity(new Intent(SplitActivity.this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_split);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplitActivity.this, LoginActivity.class));
                finish();
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplitActivity.this, CountryActivity.class));
                finish();
            }
        });
    }

    /**
     * Closes every activity in the task, so Back here leaves the app.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
