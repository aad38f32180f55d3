/*
 * Alerts the driver that the current trip was cancelled by the customer or from the admin side,
 * depending on the "message" extra. On creation it stops driverstatustaskservice, raises the music
 * volume and plays the buzz sound. Pressing OK stops the sound, marks the driver online both in
 * CommonFunction's static flags and through its save methods, restarts MyService and opens
 * MainActivity. The back key and touches outside the window are ignored, so OK is the only exit.
 */
package com.ralrafen.swayed.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Services.MyService;
import com.ralrafen.swayed.Services.driverstatustaskservice;
import com.ralrafen.swayed.Support.CommonFunction;

public class customercancel extends AppCompatActivity {

    MediaPlayer mediaPlayer;
    CommonFunction cf;
    String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // This VM policy detects every VM violation and only logs it. It applies to the whole
        // process and remains after this screen closes.
        StrictMode.setVmPolicy(builder.detectAll().penaltyLog().build());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notify_alert);

        // The extra is read on every create, also after recreation, since the launching intent
        // is kept.
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. message must be non-null, because it is compared
        // with equals below.
        message= extras.getString("message");
        System.out.println("customer cancel getdata="+message);

        cf = new CommonFunction(customercancel.this);

        // The running flag is cleared before the service is stopped.
        driverstatustaskservice.running=false;
        stopService(new Intent(customercancel.this, driverstatustaskservice.class));

        setFinishOnTouchOutside(false);

        //audio play code
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Index 20 is an absolute volume level on the music stream, and flags 0 means no volume UI
        // is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
        // MediaPlayer.create returns a player that is already prepared, so start can be called on
        // it directly.
        mediaPlayer = MediaPlayer.create(this, R.raw.buzz);
        mediaPlayer.start();

        TextView saystxt = (TextView) findViewById(R.id.textView1);
        TextView txtmsg = (TextView) findViewById(R.id.textView3);

        saystxt.setText(R.string.sry);
        // Any other message leaves textView3 with whatever text the layout gives it.
        if(message.equals("Trip Cancelled"))
        {
            txtmsg.setText(getResources().getString(R.string.cancelbycus));

        } else if(message.equals("Trip Cancelled by Admin"))
        {
            txtmsg.setText(getResources().getString(R.string.cancelbyportal));
        }


        Button okbtn = (Button) findViewById(R.id.okbtn);
        okbtn.setText(R.string.ok);

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Playback is stopped here, and the player itself is released in onDestroy.
                mediaPlayer.stop();

                // Unlike the trip report screen, this sets both flags to 1 and does not clear any
                // other trip state.
                CommonFunction.onoffbtnId = 1;

                CommonFunction.driver_status = 1;

                cf.saveDriverStatus("online", "1");

                cf.saveLocationStatus("0");

                MyService.running_serv = true;
                startService(new Intent(customercancel.this, MyService.class));

                Intent intent = new Intent(customercancel.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }

    /**
     * The alert sound's player is freed with the screen.
     */
    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * The empty body swallows the back key.
     */
    @Override
    public void onBackPressed() {

    }
}
