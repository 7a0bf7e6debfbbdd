/*
 * Sets up the app process at startup: multidex, a handler that opens the store when a push
 * notification is tapped, the SDK with its install and update handlers, and background
 * verification of purchases that are not yet verified. It also offers static helpers that other
 * code calls. These read and write flags in the shared preferences file named by
 * ConstantsStore.PREFS_NAME, register the device for push with the server, and report analytics
 * events. Each public tracking helper sends the same event to both Firebase and Google Analytics.
 * Google Analytics trackers are created lazily and cached per process in mTrackers.
 */
package co.ralbedex.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import co.ralbedex.reader.db.purchases.JsonFilesystemPurchasesDatabase;
import co.ralbedex.reader.purchase.verify.VerifyPurchasesLostItemRunnable;
import co.ralbedex.sdk.BuildType;
import co.ralbedex.sdk.VbApplication;
import co.ralbedex.sdk.download.sd.SDContentManager;
import co.ralbedex.sdk.pushnot.ws.RegisterPushNotificationDeviceJsonRpcClient;

import com.cylenix.apps.installation.InstallationAppDirStatusMonitor;
import com.cylenix.device.DeviceInfo;
import com.cylenix.net.utils.ConnectivityInfo;
import com.cylenix.security.HashEncryption;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RalbedexApplication extends MultiDexApplication {
    /**
     * Filled lazily by getTracker and only read or written inside that synchronized method, so
     * each TrackerName maps to at most one Tracker per process.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();


    public enum TrackerName {
        APP_TRACKER,        // Tracker used only in this app.
    }

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    /**
     * Created on every call to scheduleVerifyPurchasesLostItems; with one thread, runs of the
     * verification task never overlap.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Kept so the repeating verification task can be cancelled; stays null when no unverified
     * purchases were found.
     */
    private ScheduledFuture<?> verifyPurchasesLostItemsFuture;

    /**
     * Opened during scheduling only to check whether unverified purchases exist.
     */
    private JsonFilesystemPurchasesDatabase localPurchasesDatabase;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, because the base context must be attached before
        // MultiDex can install the secondary dex files; onCreate runs later.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Wrapped in its own try so a failure in notification setup does not stop SDK init or
        // purchase scheduling below.
        try {
            OneSignal.startInit(this)
                    .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {

                        // This fires when a notification is opened by tapping on it.
                        @Override
                        public void notificationOpened(OSNotificationOpenResult result) {
                            OSNotificationAction.ActionType actionType = result.action.type;
                            // additionalData is null when the notification carries no custom data,
                            // hence the null check before reading it.
                            JSONObject data = result.notification.payload.additionalData;

                            if (data != null) {
                                // optString with a null fallback returns null when the key is
                                // absent, so the log line only appears when the key was sent.
                                String customKey = data.optString("customkey", null);

                                if (customKey != null)
                                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
                            }

                            if (actionType == OSNotificationAction.ActionType.ActionTaken)
                                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

                            // Opens the store when a notification is tapped
                            Intent intent = new Intent(getApplicationContext(), StoreActivity.class);
                            // Start a new activity flag is needed when starting an activity from a notification
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Each tap opens the store, whatever the payload or pressed button;
                            // the values above are only logged.
                            startActivity(intent);

                        }
                    })
                    .init();

        }catch(Exception e) {
            Log.e(RalbedexApplication.class.getSimpleName(), "Error on OneSignal startInit", e);
        }

        // Given to VbApplication.init below; when it fires it empties the three SD data
        // directories, so files left on external storage by an earlier install do not survive.
        InstallationAppDirStatusMonitor.OnFirstInstallationOrPrivateDataCancellationEventHandler onFirstInstallationOrPrivateDataCancellationEventHandler =
                new InstallationAppDirStatusMonitor.OnFirstInstallationOrPrivateDataCancellationEventHandler() {
                    @Override
                    public void handle(Context appContext) {
                        SDContentManager.cleanSDDataDirectories(ConstantsStore.sdpaths.APP_DATA_DIRECTORY, ConstantsStore.sdpaths.ZIPS_APP_DATA_DIRECTORY, ConstantsStore.sdpaths.COMICS_APP_DATA_DIRECTORY);
                    }
                };

        // Also given to init; on a package update it stores the upgrade flag as true, which
        // isApplicationToBeUpgradedFromPreferences then reports until something sets it back.
        InstallationAppDirStatusMonitor.OnApplicationPackageUpdateEventHandler onApplicationPackageUpdateEventHandler =
                new InstallationAppDirStatusMonitor.OnApplicationPackageUpdateEventHandler() {
                    @Override
                    public void handle(Context appContext, int previousAppVersionCode, int currentVersionCodeInt) {
                        setApplicationToBeUpgradedIntoPreferences(RalbedexApplication.this, true);
                        ConnectivityInfo.isConnectionAvailable(RalbedexApplication.this);
                    }
                };

            try {
                // Set before init; getTracker later reads it back with getBuildType to choose
                // dry-run mode.
                VbApplication.setBuildType(ConstantsStore.build.buildType);
                // Passes the data, zip, comic and log paths, the two handlers above, the
                // preferences file name, and the two preference keys whose names refer to the
                // package's last modified date and last installed version code.
                VbApplication.init(getApplicationContext(),
                        ConstantsStore.sdpaths.APP_DATA_DIRECTORY, ConstantsStore.sdpaths.ZIPS_APP_DATA_DIRECTORY, ConstantsStore.sdpaths.COMICS_APP_DATA_DIRECTORY, ConstantsStore.sdpaths.APP_LOG_FILE_FILEPATH,
                        onFirstInstallationOrPrivateDataCancellationEventHandler,
                        onApplicationPackageUpdateEventHandler,
                        ConstantsStore.PREFS_NAME,
                        ConstantsStore.preferences.APP_PACKAGE_LAST_MODIFIED_DATE_LONG,
                        ConstantsStore.preferences.APP_INT_LAST_CODE_VERSION_INSTALLED);
            }catch(Exception e) {
                Log.e( RalbedexApplication.class.getSimpleName(), "Error on VbApplication.init", e);
            }

            // A separate try, so a failure in SDK init does not skip purchase scheduling, and the
            // reverse.
            try {
                scheduleVerifyPurchasesLostItems();
            } catch (Exception e) {
                Log.e( RalbedexApplication.class.getSimpleName(), "Error on scheduleVerifyPurchasesLostItems", e);
            }
        }

    private void scheduleVerifyPurchasesLostItems() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        if(scheduler!=null) {
            // Built before the check below, although it is only scheduled when unverified
            // purchases exist.
            VerifyPurchasesLostItemRunnable purchasesLostItemServerSynchronizerRunnable = new VerifyPurchasesLostItemRunnable( this.getApplicationContext() );

            long initialDelay = 0;  //in seconds
            long period = VerifyPurchasesLostItemRunnable.FIXED_RATE_EXECUTION_PERIOD_SECONDS;    //in seconds
            localPurchasesDatabase = new JsonFilesystemPurchasesDatabase( getApplicationContext() );
            // Checked once, at startup; if all purchases are already verified, nothing is
            // scheduled in this process.
            boolean existsNotVerifiedPurchases = localPurchasesDatabase.existsNotVerifiedPurchases();
            if( existsNotVerifiedPurchases ) {
                //runnable scheduled every some minutes until all lost purchases are verified
                verifyPurchasesLostItemsFuture = scheduler.scheduleAtFixedRate(purchasesLostItemServerSynchronizerRunnable, initialDelay, period, TimeUnit.SECONDS);
            }else
            {
                if(verifyPurchasesLostItemsFuture!=null) {
                    // cancel(false) lets a pass that is already running finish; shutdown then lets
                    // the thread end once no task is left.
                    verifyPurchasesLostItemsFuture.cancel(false);
                    if (scheduler != null) {
                        scheduler.shutdown();
                    }
                }
            }
        }
    }

    public static long getApplicationDeepLink(Context appContext) {
        SharedPreferences applicationPrefs = appContext.getSharedPreferences(
                ConstantsStore.PREFS_NAME, MODE_PRIVATE);
        // Returns the comic id stored as the deep link, or 0 when none was ever stored.
        return applicationPrefs.getLong(ConstantsStore.preferences.DEEPLINK_COMIC_ID, 0);
    }
    public static void setApplicationDeepLink(Context appContext, long comicId) {
        SharedPreferences applicationPrefs = appContext.getSharedPreferences(
                ConstantsStore.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = applicationPrefs.edit();
        editor.putLong(ConstantsStore.preferences.DEEPLINK_COMIC_ID, comicId);
        // commit writes to disk synchronously on the calling thread; its boolean result is
        // ignored.
        editor.commit();
    }

    public static boolean isApplicationToBeUpgradedFromPreferences( Context appContext ) {
        SharedPreferences applicationPrefs = appContext.getSharedPreferences(ConstantsStore.PREFS_NAME, MODE_PRIVATE );
        // Defaults to false when the flag was never written, as on a fresh install before any
        // update event.
        return applicationPrefs.getBoolean(ConstantsStore.preferences.APP_TO_BE_UPGRADED_BOOL, false);
    }
    public static void setApplicationToBeUpgradedIntoPreferences( Context appContext,  boolean isToBeUpgraded ) {
        SharedPreferences applicationPrefs = appContext.getSharedPreferences(
                ConstantsStore.PREFS_NAME, MODE_PRIVATE );
        SharedPreferences.Editor editor = applicationPrefs.edit();
        editor.putBoolean(ConstantsStore.preferences.APP_TO_BE_UPGRADED_BOOL, isToBeUpgraded);
        // Written with commit, so the flag is on disk before this method returns.
        editor.commit();
    }

    public static void registerPushDeviceRegistrationIdToVbServer( Context appContext, String newRegistrationId ) {
        String deviceUniqueId = DeviceInfo.getDeviceUniqueId( appContext );
        // The device id is hashed with SHA-256, so only the hash goes into the request and the log
        // message.
        String deviceUniqueIdSha256 = HashEncryption.SHA2.sha256( deviceUniqueId );
        String appPackage = appContext.getPackageName();
        final RegisterPushNotificationDeviceJsonRpcClient registerPushNotificationDeviceJsonRpcClient =
                new RegisterPushNotificationDeviceJsonRpcClient(
                        newRegistrationId,
                        deviceUniqueIdSha256,
                        appPackage,
                        "GCM"
                );
        // Built on the calling thread and logged from the background thread just before the
        // request.
        final String msg = String.format(
                "trying registerPushNotificationDevice server json rpc with data => {registrationId: %s; deviceId: %s; appPackage: %s; pushPlatformId: %s}",
                newRegistrationId, deviceUniqueIdSha256, appPackage, "GCM"
        );
        // Runs the network request off the calling thread and returns at once. Errors are logged
        // and swallowed, so the caller never learns whether registration succeeded.
        AsyncTask<Void,Void,Void> executeRequestAsync = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Log.d(RegisterPushNotificationDeviceJsonRpcClient.class.getSimpleName(), msg);
                    registerPushNotificationDeviceJsonRpcClient.executeRequest();
                }catch(Exception e) {
                    Log.e(RegisterPushNotificationDeviceJsonRpcClient.class.getSimpleName(), "Error on executeRequest", e);
                }
                return null;
            }
        };
        executeRequestAsync.execute();

    }

    /**
     * Synchronized so two first calls for the same name cannot both create a tracker.
     */
    synchronized Tracker getTracker( TrackerName trackerId ) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());

            // In DEVELOPMENT builds dry run is on, so Google Analytics builds hits but does not
            // send them; other build types send normally.
            if ( VbApplication.getBuildType().equals( BuildType.DEVELOPMENT)) {
                analytics.setDryRun(true);
            }else {
                analytics.setDryRun(false);
            }
            analytics.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.INFO);
            // Configured from the R.xml.app_tracker resource; whatever newTracker returns, null
            // included, is cached under the name.
            Tracker t = analytics.newTracker(R.xml.app_tracker);
            if(t!=null) {
                t.enableAdvertisingIdCollection(true);
            }
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * The activity's application must be a RalbedexApplication or the cast fails. For example,
     * title "Moon" on page 3 gives screen "Moon - page 3" with event value 3.
     */
    public static void trackPageOpenedEvent_GA( Activity activity, String comicTitle, int pageNumber ) {
        String screenName = comicTitle+" - page "+pageNumber;
        Tracker t = ((RalbedexApplication)activity.getApplication()).getTracker(
                TrackerName.APP_TRACKER);
        // The screen name stays set on the shared tracker, so later hits from it carry this screen
        // until another helper changes it.
        t.setScreenName(screenName);
        String category="StoreApplication";
        String action=ConstantsStore.analitycs.actions.SINGLE_COMIC_PAGE_OPENED;
        String label=comicTitle;
        // The int page number is widened to the long that the event value needs.
        long value=pageNumber;
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public static void trackAnalitycsEvent_GA( Activity activity, String action, String label) {
        Tracker t = ((RalbedexApplication)activity.getApplication()).getTracker(
                TrackerName.APP_TRACKER);
        // The screen is named after the activity class, for example "StoreActivity" when called
        // from the store.
        t.setScreenName(activity.getClass().getSimpleName());
        t.send(new HitBuilders.EventBuilder()
                .setCategory("StoreApplication")
                .setAction(action)
                .setLabel(label)
                .build());
    }
    public static void trackAnalitycsEvent_GA( Activity activity, String action) {
        Tracker t = ((RalbedexApplication)activity.getApplication()).getTracker(
                TrackerName.APP_TRACKER);
        t.setScreenName(activity.getClass().getSimpleName());
        // An explicit empty label, so this overload and the two-argument Firebase call both report
        // "".
        String label = "";
        t.send(new HitBuilders.EventBuilder()
                .setCategory("StoreApplication")
                .setAction(action)
                .setLabel(label)
                .build());
    }

    private static void trackAnalitycsEvent_FIRE( Activity activity, String action, String label) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "StoreApplication");
        params.putString("action", action);
        params.putString("label", label);
        // Logged under the custom event name "ga_event", with the same category, action and label
        // as the Google Analytics event.
        firebaseAnalytics.logEvent("ga_event", params);
    }

    private static void trackPageOpenedEvent_FIRE( Activity activity, String comicTitle, int pageNumber ) {
        String screenName = comicTitle+" - page "+pageNumber;
        String action=ConstantsStore.analitycs.actions.SINGLE_COMIC_PAGE_OPENED;

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle params = new Bundle();
        // Unlike the generic event, the category here is "screen", and the item name holds the
        // combined title and page, for example "Moon - page 3".
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        params.putString("action", action);
        params.putString("label", comicTitle);
        params.putLong("value", pageNumber);
        // Logged as Firebase's standard VIEW_ITEM event, with the page number as a long "value".
        firebaseAnalytics.logEvent( FirebaseAnalytics.Event.VIEW_ITEM, params );
    }

    public static void trackPageOpenedEvent( Activity activity, String comicTitle, int pageNumber ) {
        // Firebase is logged first; if the cast inside the Google Analytics call fails, the
        // Firebase event has already been sent.
        trackPageOpenedEvent_FIRE(activity, comicTitle, pageNumber);
        trackPageOpenedEvent_GA(activity, comicTitle, pageNumber);
    }
    public static void trackAnalitycsEvent( Activity activity, String action, String label) {
        // Same order as trackPageOpenedEvent: Firebase first, then Google Analytics with the same
        // action and label.
        trackAnalitycsEvent_FIRE(activity, action, label);
        trackAnalitycsEvent_GA(activity, action, label);
    }
    public static void trackAnalitycsEvent( Activity activity, String action ) {
        // Firebase gets an explicit empty label and the one-argument Google Analytics overload
        // sets its own empty label, so both record "".
        trackAnalitycsEvent_FIRE(activity, action, "");
        trackAnalitycsEvent_GA(activity, action);
    }
}
