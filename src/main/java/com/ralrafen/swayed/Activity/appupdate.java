/*
 * Shows the update screen and, when its button is tapped, sends the user to this app's own listing
 * in a store app.
 */
package com.ralrafen.swayed.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ralrafen.swayed.R;

/**
 * Shown when the server says this version is too old. The button opens the app's store page.
 */
public class appupdate extends AppCompatActivity {
    Button btn_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android O; from O on, the orientation is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_appupdate);

        btn_update = (Button) findViewById(R.id.btn_update);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market uri is built from getPackageName, so it always points at the running
                // app's listing, whatever its package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
    }
}
