// Stand-in for the Facebook SDK's CallbackManager (the Facebook SDK is not served by any registry).
// The stand-in sign-in service answers the login button without an activity of its own, so no
// activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
