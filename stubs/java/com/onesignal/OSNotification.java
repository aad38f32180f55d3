package com.onesignal;

/**
 * Stand-in for the OneSignal push SDK's OSNotification (the SDK needs Firebase and the OneSignal
 * push servers, which are not here): a delivered push and the id it is shown under.
 */
public class OSNotification {
    public OSNotificationPayload payload;
    public int androidNotificationId;

    OSNotification(OSNotificationPayload payload, int androidNotificationId) {
        this.payload = payload;
        this.androidNotificationId = androidNotificationId;
    }
}
