/*
 * Country picker. Tapping one of two layouts opens TCKSAActivity or TCNGNActivity and finishes
 * this screen, so it is not left on the back stack. Back closes the whole task.
 */
package com.ralrafen.swayed.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrafen.swayed.R;

public class CountryActivity extends AppCompatActivity {
    LinearLayout lay_ksa, lay_ngn;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_country);

        lay_ksa = (LinearLayout) findViewById(R.id.lay_ksa);
        lay_ngn = (LinearLayout) findViewById(R.id.lay_ngn);

        lay_ksa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish after startActivity means Back from the terms screen does not return
                // here.
                startActivity(new Intent(CountryActivity.this, TCKSAActivity.class));
                finish();
            }
        });

        lay_ngn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CountryActivity.this, TCNGNActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finishAffinity finishes this activity and those below it in the task with the same
        // affinity, so Back leaves the app flow instead of returning to an earlier screen.
        finishAffinity();
    }
}
