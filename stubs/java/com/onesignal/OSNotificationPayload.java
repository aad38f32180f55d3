package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for the OneSignal push SDK's OSNotificationPayload (the SDK needs Firebase and the
 * OneSignal push servers, which are not here): the custom data sent with a push.
 */
public class OSNotificationPayload {
    public JSONObject additionalData;

    OSNotificationPayload(JSONObject additionalData) {
        this.additionalData = additionalData;
    }
}
