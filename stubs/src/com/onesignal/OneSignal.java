/*
 * Stand-in for the OneSignal push SDK (3.x API), which is not served here: the push service is
 * not rebuilt. init() keeps the "opened" handler, which a tapped notification would be given.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    static NotificationOpenedHandler notificationOpenedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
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

        public void init() {
            notificationOpenedHandler = openedHandler;
        }
    }
}
