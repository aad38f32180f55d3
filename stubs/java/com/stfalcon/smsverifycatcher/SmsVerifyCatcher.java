package com.stfalcon.smsverifycatcher;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsMessage;

/**
 * Stand-in for smsverifycatcher's SmsVerifyCatcher; the library is not served by any registry here.
 * onStart asks for RECEIVE_SMS when it is not granted and registers a receiver for
 * "android.provider.Telephony.SMS_RECEIVED"; each broadcast's "pdus" (with its "format", GSM
 * "3gpp" when absent) are decoded and the joined message body goes to onSmsCatch. onStop
 * unregisters.
 */
public class SmsVerifyCatcher {
    private static final int PERMISSION_REQUEST_CODE = 12;

    private final Activity activity;
    private final OnSmsCatchListener<String> listener;
    private BroadcastReceiver receiver;

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onStart() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSION_REQUEST_CODE);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
                String format = intent.getStringExtra("format");
                if (pdus == null) {
                    return;
                }
                StringBuilder body = new StringBuilder();
                for (Object pdu : pdus) {
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format != null ? format : "3gpp");
                    if (message != null) {
                        body.append(message.getMessageBody());
                    }
                }
                listener.onSmsCatch(body.toString());
            }
        };
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    public void onStop() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The receiver is already registered in onStart and Android checks RECEIVE_SMS when it
     * delivers, so a grant needs nothing more here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
