/*
 * Stand-in for the OneSignal SDK's OSNotificationReceivedResult: a received push, as OneSignal hands
 * it to a NotificationExtenderService (the app reads none of its members).
 */
package com.onesignal;

public class OSNotificationReceivedResult {
}
