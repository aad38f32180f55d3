package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the OneSignal push SDK (com.onesignal), which needs Firebase and the OneSignal push
 * servers (none here). It keeps the handlers given to startInit(...).init(), and idsAvailable
 * answers (on the main thread) with a player id made once per install and kept in
 * SharedPreferences, registration id null.
 *
 * The stand-in's own call, used by tests and runs as the push service would:
 *   OneSignal.deliverPush(Context context, JSONObject additionalData, String actionId, boolean open)
 * It runs the app's NotificationExtenderService when the manifest declares one (a service for
 * action "com.onesignal.NotificationExtender"), whose displayNotification posts the notification
 * (app icon and label) through NotificationManager with its extender applied; then it calls the
 * received handler; and when open is true the opened handler, with action type ActionTaken and
 * actionID = actionId when actionId is not null, else Opened with actionID null. Without an
 * extender service, or when it returns false, the stand-in posts nothing itself.
 * clearOneSignalNotifications cancels the notifications the stand-in posted.
 */
public class OneSignal {

    public enum OSInFocusDisplayOption {
        None
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static final String CHANNEL_ID = "onesignal_push";
    private static Context appContext;
    private static NotificationOpenedHandler openedHandler;
    private static NotificationReceivedHandler receivedHandler;
    private static int lastNotificationId;
    private static final List<Integer> posted = new ArrayList<>();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler opened;
        private NotificationReceivedHandler received;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public void init() {
            appContext = context.getApplicationContext();
            openedHandler = opened;
            receivedHandler = received;
        }
    }

    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = appContext.getSharedPreferences("onesignal_standin", Context.MODE_PRIVATE);
                String playerId = prefs.getString("player_id", null);
                if (playerId == null) {
                    playerId = UUID.randomUUID().toString();
                    prefs.edit().putString("player_id", playerId).apply();
                }
                handler.idsAvailable(playerId, null);
            }
        });
    }

    public static void clearOneSignalNotifications() {
        for (int id : posted) {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
        posted.clear();
    }

    public static void deliverPush(Context context, JSONObject additionalData, String actionId, boolean open) {
        appContext = context.getApplicationContext();
        OSNotification notification = new OSNotification(new OSNotificationPayload(additionalData), ++lastNotificationId);

        Intent extender = new Intent("com.onesignal.NotificationExtender").setPackage(appContext.getPackageName());
        List<ResolveInfo> services = appContext.getPackageManager().queryIntentServices(extender, 0);
        if (!services.isEmpty()) {
            try {
                Class<?> cls = Class.forName(services.get(0).serviceInfo.name, true, appContext.getClassLoader());
                ((NotificationExtenderService) cls.newInstance()).process(appContext, notification);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        if (receivedHandler != null) {
            receivedHandler.notificationReceived(notification);
        }
        if (open && openedHandler != null) {
            OSNotificationAction action = actionId != null
                    ? new OSNotificationAction(OSNotificationAction.ActionType.ActionTaken, actionId)
                    : new OSNotificationAction(OSNotificationAction.ActionType.Opened, null);
            openedHandler.notificationOpened(new OSNotificationOpenResult(notification, action));
        }
    }

    static void post(Context context, int notificationId, NotificationCompat.Extender extender) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setAutoCancel(true);
        if (extender != null) {
            builder.extend(extender);
        }
        nm.notify(notificationId, builder.build());
        posted.add(notificationId);
    }
}
