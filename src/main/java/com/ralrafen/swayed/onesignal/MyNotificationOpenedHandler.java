/*
 * Handles a tap on a booking notification: it reads the booking fields from the payload's
 * additional data, then, according to the action type and the button id, calls accept, decline or
 * another on the application object. A null payload or a missing booking key ends the method
 * without any call. The ActionTaken and Opened branches route the same way. They differ only in
 * how the button id is compared.
 */
package com.ralrafen.swayed.onesignal;

import android.util.Log;

import com.ralrafen.swayed.Support.CommonFunction;
import com.ralrafen.swayed.Support.MyApplication;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    CommonFunction cf;

    @Override

    public void notificationOpened(OSNotificationOpenResult result) {
        // Only ActionTaken and Opened are handled below; any other action type reads the fields
        // but calls nothing.
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;

        System.out.println("OneSignalExample notificationOpened notify_data " + data);
        String customId, customPickup,customDrop,customTime,customDist;

        // Built from the application context on every tap, replacing any earlier instance.
        cf = new CommonFunction(MyApplication.getContext());
        if (data != null) {
            // Set only when every booking key is read; a parse failure calls nothing
            customId = null;
            customPickup = null;
            customDrop = null;
            customTime = null;
            customDist = null;
            try {
                // getString throws JSONException when a key is absent, and then neither accept,
                // decline nor another is called.
                customId = data.getString("bookingId");
                customPickup = data.getString("Pickup details");
                // The drop value is not read from the payload, so another always receives null for
                // it.
                customDrop = null ;
                customTime = data.getString("Pickup date and time");
                customDist = data.getString("distance");
                System.out.println("newone" + customId + customPickup + customDrop + customTime + customDist);
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning here skips both action branches, so a partly read payload never
                // reaches the application.
                return;
            }

            // For ActionTaken the id is compared ignoring case, so "ACCEPT" or "Decline" still
            // match; any other id, or a null id, goes to another with all five booking fields.
            if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: ActionTaken " + result.action.actionID);
                if (result.action.actionID != null) {
                    if (result.action.actionID.equalsIgnoreCase("accept")) {
                        ((MyApplication) MyApplication.getContext()).accept(customId, customDist);
                    } else if (result.action.actionID.equalsIgnoreCase("decline")) {
                        ((MyApplication) MyApplication.getContext()).decline(customId, customDist);
                    } else if (result.action.actionID == null) {
                        ((MyApplication) MyApplication.getContext()).another(customId, customPickup, customDrop,customTime,customDist);
                    }
                    else {
                        ((MyApplication) MyApplication.getContext()).another(customId, customPickup, customDrop,customTime,customDist );
                    }

                } else {
                    ((MyApplication) MyApplication.getContext()).another(customId, customPickup, customDrop,customTime,customDist);
                }
            }
            // For Opened the comparison is case-sensitive, so an id such as "Accept" falls through
            // to another here, unlike in the ActionTaken branch.
            if (actionType == OSNotificationAction.ActionType.Opened) {
                Log.i("OneSignalExample", "Button pressed with id: Opened " + result.action.actionID);
                if (result.action.actionID != null) {
                    if (result.action.actionID.equals("accept")) {
                        ((MyApplication) MyApplication.getContext()).accept(customId, customDist);
                    } else if (result.action.actionID.equals("decline")) {
                        ((MyApplication) MyApplication.getContext()).decline(customId,customDist);

                    } else if (result.action.actionID == null) {
                        ((MyApplication) MyApplication.getContext()).another(customId, customPickup, customDrop,customTime,customDist);
                    }
                    else {
                        ((MyApplication) MyApplication.getContext()).another(customId, customPickup, customDrop,customTime,customDist);
                    }
                } else {
                    ((MyApplication) MyApplication.getContext()).another(customId, customPickup, customDrop,customTime,customDist);
                }
            }
        }
    }


}
