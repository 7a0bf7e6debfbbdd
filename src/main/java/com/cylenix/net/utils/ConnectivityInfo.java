/*
 * Asks the connectivity system service whether the device's default network is connected right
 * now.
 */
package com.cylenix.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityInfo {

    /** True when the active network is connected. */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, and that counts as no
        // connection.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
