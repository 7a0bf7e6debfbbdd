/*
 * Looks up a per-device identifier string in the secure system settings through the context's
 * content resolver.
 */
package com.cylenix.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {

    /** The device's ANDROID_ID. */
    public static String getDeviceUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
