package co.ralbedex.reader.notifications;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

// An extender service should only be implemented if you need a custom behavior when a push is received.
public class OneSignalNotificationExtenderService extends NotificationExtenderService {

    private static final String TAG = "OneSignalService";

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // Returning false leaves display to OneSignal, so every push is shown with its default
        // layout.
        return false;
    }
}
