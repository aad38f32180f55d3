package com.onesignal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Stand-in for the OneSignal push SDK's NotificationExtenderService (the SDK needs Firebase and the
 * OneSignal push servers, which are not here). OneSignal.deliverPush makes the app's subclass,
 * attaches the application as its base context and calls onNotificationProcessing;
 * displayNotification posts the push through NotificationManager with the extender applied.
 */
public abstract class NotificationExtenderService extends Service {

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private OSNotification current;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        OneSignal.post(this, current.androidNotificationId, overrideSettings.extender);
        return new OSNotificationDisplayedResult(current.androidNotificationId);
    }

    boolean process(Context base, OSNotification notification) {
        attachBaseContext(base);
        current = notification;
        return onNotificationProcessing(new OSNotificationReceivedResult(notification.payload));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
