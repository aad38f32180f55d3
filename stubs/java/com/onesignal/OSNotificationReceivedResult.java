package com.onesignal;

/**
 * Stand-in for the OneSignal push SDK's OSNotificationReceivedResult (the SDK needs Firebase and
 * the OneSignal push servers, which are not here): what a NotificationExtenderService is given.
 */
public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;

    OSNotificationReceivedResult(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
