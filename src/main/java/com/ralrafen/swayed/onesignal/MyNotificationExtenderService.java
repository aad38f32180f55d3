package com.ralrafen.swayed.onesignal;

import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralrafen.swayed.R;
import com.ralrafen.swayed.Support.MyApplication;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

/**
 * A Service that contains {@link #onNotificationProcessing} implemented.
 * Whenever a notification is received by the <b>OneSignal</b> SDK the {@link #onNotificationProcessing} function
 * will be called allowing you to modify the notification payload with an {@link NotificationExtenderService.OverrideSettings} object.
 * After your customizations have been applied to the {@link OverrideSettings#extender}
 * the displayNotification method has to be called manually by you from within the {@link #onNotificationProcessing} method.
 */
public class MyNotificationExtenderService extends NotificationExtenderService {

    long when;
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        // Overrides built here apply only to this notification. The extender runs when
        // displayNotification builds it.
        OverrideSettings overrideSettings = new OverrideSettings();

        overrideSettings.extender = new NotificationCompat.Extender() {
           @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {

                builder.setLargeIcon(BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.mipmap.ic_launcher));
                // 0xFF0000FF does not fit a signed int, so it is parsed as a BigInteger and
                // intValue keeps the low 32 bits as ARGB (alpha FF, red 00, green 00, blue FF),
                // which is -16776961.
                return builder.setColor(new BigInteger("FF0000FF", 16).intValue());
            }
        };

        // displayNotification posts the notification with the extender applied, so the true
        // returned below stops the SDK from posting a second copy.
        OSNotificationDisplayedResult displayResult = displayNotification(overrideSettings);
        Log.d("OneSignalExample", "Notification displayed with id: " + displayResult.androidNotificationId);

        // Return true to stop the notification from displaying.
        // Return false to allow the OS to handle showing the notification.
        return true;
    }
}
