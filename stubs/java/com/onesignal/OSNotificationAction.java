package com.onesignal;

/**
 * Stand-in for the OneSignal push SDK's OSNotificationAction (the SDK needs Firebase and the
 * OneSignal push servers, which are not here): how a notification was opened.
 */
public class OSNotificationAction {
    public enum ActionType {
        Opened, ActionTaken
    }

    public ActionType type;
    public String actionID;

    OSNotificationAction(ActionType type, String actionID) {
        this.type = type;
        this.actionID = actionID;
    }
}
