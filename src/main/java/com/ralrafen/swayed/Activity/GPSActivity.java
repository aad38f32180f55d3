package com.ralrafen.swayed.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.CommonFunction;

/**
 * Shown when the driver declines to turn location on. The button opens the system location
 * settings; back here with GPS on, the launcher is opened (it takes a logged-in driver home).
 */
public class GPSActivity extends AppCompatActivity {
    String TAG = "GPSActivity";
    CommonFunction cf;
    Button btn_gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_gps);
        cf = new CommonFunction(this);

        btn_gps = (Button) findViewById(R.id.btn_gps);
        btn_gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CommonFunction.isGpsOn()) {
            System.out.println(TAG + " GPS on");
            startActivity(new Intent(GPSActivity.this, SplitActivity.class));
            finish();
        }
    }
}
