/*
 * Stand-in for the OneSignal SDK's NotificationExtenderService (3.x API), which is not served here:
 * the push service is not rebuilt. OneSignal gives each received push to onNotificationProcessing;
 * false leaves the display to OneSignal's default notification.
 */
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class NotificationExtenderService extends Service {

    /**
     * No code in this stub ever calls this; OneSignal calls it for each received push.
     */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
