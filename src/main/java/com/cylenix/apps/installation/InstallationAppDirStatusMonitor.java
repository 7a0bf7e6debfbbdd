/*
 * Decides at each start whether the app is fresh (or its preferences were wiped) or its package
 * changed since the last start. It compares the package's version code and last update time with
 * copies kept in a private preferences file. The one static method reads the package info, runs at
 * most one of the two caller handlers, then overwrites both stored values, so the next call
 * compares against this start.
 */
package com.cylenix.apps.installation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Tells a first installation (or a wipe of the app's private data, which loses the preferences)
 * and a package update apart, from the package values stored in the preferences at the last start.
 */
public class InstallationAppDirStatusMonitor {

    public interface OnFirstInstallationOrPrivateDataCancellationEventHandler {
        void handle(Context appContext);
    }

    public interface OnApplicationPackageUpdateEventHandler {
        void handle(Context appContext, int previousAppVersionCode, int currentVersionCode);
    }

    /**
     * No stored values: the first handler runs. A stored version code lower than the package's, or a
     * stored last update time older than the package's: the update handler runs. Then the
     * package's last update time and version code are stored.
     */
    public static void monitor(Context appContext, String prefsFileName, String lastModifiedDatePrefKey,
                               String lastInstalledVersionCodePrefKey,
                               OnFirstInstallationOrPrivateDataCancellationEventHandler firstInstallationHandler,
                               OnApplicationPackageUpdateEventHandler packageUpdateHandler)
            throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        int currentVersionCode = packageInfo.versionCode;
        SharedPreferences prefs = appContext.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);

        // Only the version code key marks an earlier start; the date key is not checked here, so a
        // file holding just the date still takes the first-installation branch.
        if (!prefs.contains(lastInstalledVersionCodePrefKey)) {
            firstInstallationHandler.handle(appContext);
        } else {
            int previousVersionCode = prefs.getInt(lastInstalledVersionCodePrefKey, 0);
            // Example: stored code 5 and time 1000, package at code 5 with time 2000; the time
            // test alone fires the update handler with (5, 5). Code 4 with an unchanged time fires
            // nothing.
            if (currentVersionCode > previousVersionCode
                    || packageInfo.lastUpdateTime > prefs.getLong(lastModifiedDatePrefKey, 0)) {
                packageUpdateHandler.handle(appContext, previousVersionCode, currentVersionCode);
            }
        }
        // Written only after the handler returns, so a handler that throws leaves the old values
        // and the same event fires again next start; commit writes synchronously.
        prefs.edit()
                .putLong(lastModifiedDatePrefKey, packageInfo.lastUpdateTime)
                .putInt(lastInstalledVersionCodePrefKey, currentVersionCode)
                .commit();
    }
}
