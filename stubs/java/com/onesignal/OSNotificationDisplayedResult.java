package com.onesignal;

/**
 * Stand-in for the OneSignal push SDK's OSNotificationDisplayedResult (the SDK needs Firebase and
 * the OneSignal push servers, which are not here): the id the notification was posted under.
 */
public class OSNotificationDisplayedResult {
    public int androidNotificationId;

    OSNotificationDisplayedResult(int androidNotificationId) {
        this.androidNotificationId = androidNotificationId;
    }
}
