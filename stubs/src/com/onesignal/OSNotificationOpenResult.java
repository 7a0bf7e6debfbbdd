/*
 * Stand-in for the OneSignal SDK's OSNotificationOpenResult: the notification that was tapped and
 * the action taken on it.
 */
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;

    public OSNotificationAction action;
}
