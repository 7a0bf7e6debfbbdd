/*
 * Stand-in for the OneSignal push SDK (3.x API), which is not served here: the push service is
 * not rebuilt. init() keeps the "opened" handler, which the push host (a test) hands a tapped
 * notification through openNotification.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    private static NotificationOpenedHandler notificationOpenedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** For the push host (a test): the user tapped a notification. */
    public static void openNotification(OSNotificationOpenResult result) {
        notificationOpenedHandler.notificationOpened(result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        private NotificationOpenedHandler openedHandler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.openedHandler = handler;
            return this;
        }

        /**
         * Only stores the handler; unlike OneSignal's init, it registers nothing with the push
         * service.
         */
        public void init() {
            notificationOpenedHandler = openedHandler;
        }
    }
}
