/*
 * Stand-in for the OneSignal SDK's OSNotificationAction: how a notification was opened (plain tap
 * or one of its buttons, by id).
 */
package com.onesignal;

public class OSNotificationAction {

    /**
     * Lacks OneSignal's Opened type.
     */
    public enum ActionType {
        ActionTaken
    }

    public ActionType type;

    public String actionID;
}
