/*
 * Shows four contact numbers and opens the dialer pre-filled with whichever one is tapped.
 * ACTION_DIAL only fills in the dialer and does not place the call. Leaving the screen by the
 * toolbar navigation icon or by Back runs the same steps: set logstatus to '1' for the current
 * driver's row in Driver_Credentials, set cf's driver_status and onoffbtnId to 1, then open
 * MainActivity and finish.
 */
package com.ralrafen.swayed.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ralrafen.swayed.DataBase.DataBaseHelper;
import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.getDb;

public class CustomerCareActivity extends AppCompatActivity {

    /**
     * DataBaseHelper whose swayed_db handle runs the status update on exit.
     */
    DataBaseHelper db;
    CommonFunction cf;
    /**
     * getDb instance that supplies the current driver id used in the update.
     */
    getDb gdb;
    TextView tvone,tvtwo,tvthree,tvfour;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_customer);

        db = new DataBaseHelper(this);
        cf = new CommonFunction(CustomerCareActivity.this);
        gdb = new getDb(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These flags must match the ones set in onBackPressed so both exit paths leave
                // the same state.
                cf.driver_status = 1;
                cf.onoffbtnId = 1;
                // The driver id is bound as a parameter, so only the matching row changes; if no
                // row matches, nothing is updated.
                db.swayed_db.execSQL("UPDATE Driver_Credentials set logstatus='1' where driverid=?", new Object[]{gdb.getdriverid()});
                Intent iconback = new Intent(CustomerCareActivity.this, MainActivity.class);
                startActivity(iconback);
                finish();
            }
        });

        tvone = (TextView) findViewById(R.id.tvone);
        tvtwo = (TextView) findViewById(R.id.tvtwo);
        tvthree = (TextView) findViewById(R.id.tvthree);
        tvfour = (TextView) findViewById(R.id.tvfour);

        tvone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = tvone.getText().toString();
                // The number is read at click time exactly as the TextView shows it; Uri.fromParts
                // puts it in the scheme-specific part, escaping characters such as spaces.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                startActivity(intent);
            }
        });
        tvtwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = tvtwo.getText().toString();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                startActivity(intent);
            }
        });
        tvthree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = tvthree.getText().toString();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                startActivity(intent);
            }
        });tvfour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = tvfour.getText().toString();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same steps as the toolbar handler; changes to one exit path should go to the other as
        // well.
        db.swayed_db.execSQL("UPDATE Driver_Credentials set logstatus='1' where driverid=?", new Object[]{gdb.getdriverid()});
        cf.driver_status = 1;
        cf.onoffbtnId = 1;
        Intent intent = new Intent(CustomerCareActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
