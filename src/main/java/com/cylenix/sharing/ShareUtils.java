/*
 * Builds an ACTION_SEND intent for plain text, with an optional subject, and starts it through the
 * system chooser from the activity.
 */
package com.cylenix.sharing;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system chooser to share plain text.
 */
public class ShareUtils {

    public static void shareContent(Activity activity, String text) {
        shareContent(activity, null, text);
    }

    public static void shareContent(Activity activity, String subject, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        if (subject != null) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The null title leaves the chooser's default heading, and the chooser asks each time
        // instead of using a remembered default app.
        activity.startActivity(Intent.createChooser(sendIntent, null));
    }
}
