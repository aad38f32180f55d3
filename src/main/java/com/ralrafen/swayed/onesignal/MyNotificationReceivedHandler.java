/*
 * On receipt of a notification, reads the booking fields from its additional data and, when that
 * data is present, calls notifystart, cancels the shown system notification and brings up the
 * Another activity with the booking values as extras. Parsing runs first, so a missing booking key
 * returns before any of that happens. A null payload is only logged.
 */
package com.ralrafen.swayed.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralrafen.swayed.Another;
import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.MyApplication;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler{

    CommonFunction cf;

    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;
        String customKey, customId, customPickup,customDrop,customTime,customDist;
        System.out.println("OneSignalExample notificationReceived notify_data " + data);
        // Set only when every booking key is read; a parse failure opens nothing
        customId = null;
        customPickup = null;
        customDrop = null;
        customTime = null;
        customDist = null;

        if (data != null) {
            try {

                // A missing key makes getString throw, and then Another is not started.
                customId = data.getString("bookingId");
                customPickup = data.getString("Pickup details");
                // Drop is not read, and the intent below carries no drop extra.
                customDrop = null;
                customTime = data.getString("Pickup date and time");
                customDist = data.getString("distance");
                System.out.println("newone" + customId + customPickup + customDrop + customTime + customDist);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        cf = new CommonFunction(MyApplication.getContext());
        if (data != null) {
            // optString with a null fallback returns null for an absent key, so the log line is
            // skipped rather than an exception raised.
            customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);

            cf.notifystart(MyApplication.getContext());
            NotificationManager nm = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(MyApplication.getContext(), Another.class);
            intent.putExtra("id", customId);
            intent.putExtra("pickloc", customPickup);
            intent.putExtra("time", customTime);
            intent.putExtra("dist", customDist);
            // Removes the posted notification by its Android id so that the activity takes its
            // place.
            nm.cancel(notification.androidNotificationId);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity. REORDER_TO_FRONT brings an existing Another instance forward
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            MyApplication.getContext().startActivity(intent);
        }
    }
}
