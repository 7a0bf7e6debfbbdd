/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which is not served here: the
 * push service is not rebuilt. The push host hands a message to the app's declared service by
 * calling onMessageReceived (off the main thread, as the push service does), and a new push token
 * by calling onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
