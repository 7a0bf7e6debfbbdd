/*
 * Reads the default display's size in pixels from an activity's window manager, either as it is
 * now or as the orientation-free shorter side.
 */
package com.cylenix.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtils {

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The metrics can leave out system decorations, and width and height swap when the device
        // rotates.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getDisplayPxWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getDisplayPxHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /** The width in portrait, whatever the current orientation: the shorter side. */
    public static int getDisplayPxWidthOrientationIndipendent(Activity activity) {
        DisplayMetrics displayMetrics = getDisplayMetrics(activity);
        // Example: 1920x1080 in landscape and 1080x1920 in portrait both give 1080.
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
}
