package com.onesignal;

/**
 * Stand-in for the OneSignal push SDK's OSNotificationOpenResult (the SDK needs Firebase and the
 * OneSignal push servers, which are not here).
 */
public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;

    OSNotificationOpenResult(OSNotification notification, OSNotificationAction action) {
        this.notification = notification;
        this.action = action;
    }
}
