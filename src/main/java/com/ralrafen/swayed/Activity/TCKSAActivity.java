/*
 * Shows a terms text and moves on when accepted. onCreate puts the string resource returned by
 * termsText into the view, Accept opens RegCaptainActivity and finishes this screen, and Back
 * returns to CountryActivity.
 */
package com.ralrafen.swayed.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrafen.swayed.R;

/**
 * Terms for captains in Saudi Arabia. Accept opens RegCaptainActivity. TCNGNActivity shows the
 * Nigerian terms through termsText().
 */
public class TCKSAActivity extends AppCompatActivity {
    TextView tv_terms;
    Button btn_accept;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_terms);

        tv_terms = (TextView) findViewById(R.id.tv_terms);
        btn_accept = (Button) findViewById(R.id.btn_accept);
        tv_terms.setText(termsText());

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TCKSAActivity.this, RegCaptainActivity.class));
                finish();
            }
        });
    }

    /**
     * Override hook read once by onCreate. A subclass changes only the text and keeps the layout,
     * Accept and Back.
     */
    protected int termsText() {
        return R.string.terms_ksa;
    }

    @Override
    public void onBackPressed() {
        // Back opens CountryActivity explicitly and finishes, rather than relying on the back
        // stack.
        startActivity(new Intent(TCKSAActivity.this, CountryActivity.class));
        finish();
    }
}
