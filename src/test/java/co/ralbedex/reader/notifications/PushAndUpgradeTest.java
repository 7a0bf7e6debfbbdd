/*
 * Robolectric tests drive the reader's push handling and its post-update upgrade through the real
 * service and activity. Firebase messages go on a worker thread to the messaging service that the
 * manifest declares, the shadow notification manager is polled until the notification appears, and
 * its content intent is replayed into a newly built StoreActivity to see which fragment it shows.
 * A OneSignal open result must start the store, and a new token must reach the stub server's
 * device registry. The upgrade tests raise the package version, rerun the application's onCreate
 * and plant a cache file, then check the resync, the deleted cache, the cleared upgrade flag and
 * the screen finally shown.
 */
package co.ralbedex.reader.notifications;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.RalbedexApplication;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.reader.frag.ComicIssueFragment;
import co.ralbedex.reader.frag.HomeStoreFragment;
import co.ralbedex.reader.frag.UpgradeAppFragment;
import co.ralbedex.sdk.store.models.Comic;

import com.cylenix.device.DeviceInfo;
import com.cylenix.security.HashEncryption;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.Accounts;
import stubserver.Push;
import stubserver.StoreServer;

import static co.ralbedex.reader.Waits.READER;
import static co.ralbedex.reader.Waits.settle;
import static co.ralbedex.reader.Waits.signIn;
import static co.ralbedex.reader.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes (a Firebase message posts its notification, which opens the store on its screen; a new
 * push token reaches the store server) and the upgrade after a package update.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndUpgradeTest {

    /**
     * Read each time a test instance is built, so this field and the shadow below refer to the
     * running test's application.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Records each notify call under its tag and id, so tests look notifications up by the same
     * pair the service posts them with; the size checks count everything posted in the current
     * test.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Runs once before any test in the class; sign-in, token registration and the upgrade resync
     * all talk to this stub server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StoreServer.start();
    }

    /** The service that the manifest declares for Firebase messages, as the push service finds it. */
    private VbFirebaseMessagingService messagingService() {
        // Resolves by the Firebase messaging action limited to this package, so the test fails if
        // the manifest stops declaring this service or declares another; a null result fails on
        // the next line.
        ResolveInfo declared = application.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(application.getPackageName()), 0);
        assertEquals(VbFirebaseMessagingService.class.getName(), declared.serviceInfo.name);
        // Each call creates a new service instance and runs its onCreate.
        return Robolectric.setupService(VbFirebaseMessagingService.class);
    }

    /** Hands the message to the service off the main thread, as the push service does, then runs what it posted. */
    private void deliver(Map<String, String> data, RemoteMessage.Notification notification) throws InterruptedException {
        VbFirebaseMessagingService service = messagingService();
        // The service gets the message on a background thread, and join waits for
        // onMessageReceived to return before the main looper runs what it posted.
        Thread pushThread = new Thread(() -> service.onMessageReceived(new RemoteMessage("store", data, notification)));
        pushThread.start();
        pushThread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notification under its tag and id, once posted (a big image is fetched first). */
    private Notification posted(String tag, int id) throws InterruptedException {
        // Polled rather than read once, because the notification may be posted only after its big
        // image has been fetched.
        waitUntil(() -> notifications.getNotification(tag, id) != null);
        return notifications.getNotification(tag, id);
    }

    /** The store as the tap on the notification opens it, and the fragment on its screen. */
    private Fragment openedScreen(Notification notification, String fragmentTag) {
        // The saved intent is the one the PendingIntent wraps, so the activity built from it gets
        // the same extras a real tap would deliver.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, tapped).setup().get();
        // Lets the fragment transactions committed during setup run before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return store.getFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * Subject and text are fixed for every message; the new-comic test checks that the subject
     * becomes the notification title.
     */
    private static Map<String, String> data(String messageType, String extras) {
        Map<String, String> data = new HashMap<>();
        data.put("messageType", messageType);
        data.put("messageSubject", "New issue out");
        data.put("messageText", "Read it now");
        data.put("extras", extras);
        return data;
    }

    /** The store loads its lists again for each test's application. */
    @Before
    public void newStore() {
        // The static in-memory database outlives a single test, so clearing it makes each test's
        // store load its lists again.
        StoreActivity.inMemoryComicsDatabase = null;
    }

    @Test
    public void aTappedOneSignalNotificationOpensTheStore() throws Exception {
        OSNotificationOpenResult tapped = new OSNotificationOpenResult();
        tapped.notification = new OSNotification();
        tapped.notification.payload = new OSNotificationPayload();
        tapped.notification.payload.additionalData = new JSONObject().put("customkey", "news");
        tapped.action = new OSNotificationAction();
        tapped.action.type = OSNotificationAction.ActionType.ActionTaken;
        // An ActionTaken result stands for a tap; the store must be started with
        // FLAG_ACTIVITY_NEW_TASK because it is launched from outside an activity.
        OneSignal.openNotification(tapped);

        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aNewComicMessagePostsItsNotificationWhichOpensTheComicsIssue() throws Exception {
        // With no notification payload, only the data map decides what gets posted.
        deliver(data("NEW_COMIC_RELEASED", "{\"comicId\": \"101\"}"), null);

        // The id looked up is the comicId from the extras, 101, under the tag used for new-comic
        // notifications.
        Notification notification = posted("RELEASED_NEW_COMIC_NOTIFICATION_TAG", 101);
        assertEquals("New issue out", shadowOf(notification).getContentTitle());
        Fragment screen = openedScreen(notification, ComicIssueFragment.TAG);
        assertTrue(screen instanceof ComicIssueFragment);
        // The fragment gets the requested comic id as a long argument, not the string sent in the
        // extras.
        assertEquals(101, screen.getArguments().getLong(ComicIssueFragment.intentKeys.COMIC_ID_REQUESTED));
    }

    @Test
    public void onlyKnownMessagesPostNotificationsAndNewsOpensTheHome() throws Exception {
        // deliver has already joined the thread and idled the looper, so an empty manager here
        // means the unknown type posted nothing at all.
        deliver(data("SOMETHING_ELSE", "{\"comicId\": \"101\"}"), null);
        assertEquals(0, notifications.size());

        // A notification payload is home news, under the app's name when it has no title.
        deliver(new HashMap<>(), new RemoteMessage.Notification(null, "Big sale today"));
        // News is posted under id 0, and a count of 1 shows that the earlier unknown message still
        // added nothing.
        Notification news = posted("GENERIC_HOME_NEWS_NOTIFICATION_TAG", 0);
        assertEquals(1, notifications.size());
        assertEquals("ComicReader", shadowOf(news).getContentTitle());
        assertEquals("Big sale today", shadowOf(news).getContentText());
        assertTrue(openedScreen(news, HomeStoreFragment.TAG) instanceof HomeStoreFragment);
    }

    @Test
    public void aNewPushTokenIsRegisteredWithTheStoreServer() throws Exception {
        // The device's id, which a real device has.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0e4a7d1e36");
        // Called directly on the test thread; settle(1) gives the registration time to reach the
        // stub server before the registry is read.
        messagingService().onNewToken("push-token-1");
        settle(1);

        // The device is looked up under the SHA-256 hash of the device unique id, which depends on
        // the ANDROID_ID set above.
        JsonObject device = Push.DEVICES.get(HashEncryption.SHA2.sha256(DeviceInfo.getDeviceUniqueId(application)));
        assertNotNull(device);
        assertEquals("push-token-1", device.get("registrationId").getAsString());
        assertEquals(application.getPackageName(), device.get("appPackage").getAsString());
    }

    /** Starts the application again as after a package update, with a cached store answer. */
    private File updatedApplicationWithCache() throws Exception {
        // A higher version code before onCreate makes the application treat this start as a
        // package update, and the upgrade flag it sets is checked in the tests below.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).versionCode = 2;
        application.onCreate();
        File cache = new File(application.getFilesDir(), "getNewComics.cser");
        // createNewFile returns false if the file already exists, so this also checks that no
        // earlier run left the cache behind.
        assertTrue(cache.createNewFile());
        return cache;
    }

    /**
     * Checks the newest dialog only, comparing its message with the resource text, and returns it
     * so the caller can press its buttons.
     */
    private static AlertDialog alertSaying(int messageId) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(messageId), shadowOf(alert).getMessage().toString());
        return alert;
    }

    @Test
    public void afterAnUpdateTheStoreResyncsTheSignedInLibraryThenOpensTheHome() throws Exception {
        File cache = updatedApplicationWithCache();
        // Signed in, with the lists that the old version left: comic 101 as it was then.
        signIn(application);
        JsonFilesystemComicsDatabase comics = new JsonFilesystemComicsDatabase(application);
        ArrayList<Comic> old = new ArrayList<>(Collections.singletonList(new Comic(101)));
        // Both lists start with a single untitled comic 101, so the checks after the resync show
        // that the server's data replaced them.
        comics.persistOnCloudComicList(old);
        comics.persistOnMyDeviceComicList(old);

        // Turned while the cleanup runs: the upgrade screen shown after the turn completes it.
        List<Runnable> running = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the cleanup is still pending while the
        // activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class).setup();
        controller.recreate();
        // The normal executor is restored before the captured work runs, so tasks started from
        // then on execute as usual.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        // The captured tasks finish only after the recreate, so their results must reach the
        // upgrade fragment of the new activity.
        running.forEach(Runnable::run);
        StoreActivity store = controller.get();
        assertTrue(store.getFragmentManager().findFragmentByTag(UpgradeAppFragment.TAG) instanceof UpgradeAppFragment);
        settle(1);
        settle(1);

        AlertDialog completed = alertSaying(R.string.application_upgrade_completed);
        assertFalse(cache.exists());
        // The cloud list now has as many entries as the READER account's library on the stub
        // server, and the device list's first comic carries the server's title.
        assertEquals(Accounts.libraryOf(READER).size(), comics.loadOnCloudComicList().size());
        assertEquals("Star Pilots #1", comics.loadOnMyDeviceComicList().get(0).getTitle());
        assertFalse(RalbedexApplication.isApplicationToBeUpgradedFromPreferences(application));
        // Pressing OK and idling runs the fragment transaction that removes the upgrade screen and
        // shows the home.
        completed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(store.getFragmentManager().findFragmentByTag(UpgradeAppFragment.TAG));
        assertTrue(store.getFragmentManager().findFragmentByTag(HomeStoreFragment.TAG) instanceof HomeStoreFragment);
    }

    @Test
    public void anUpgradeOfflineOffersItsRetryThenOpensTheNotifiedComic() throws Exception {
        File cache = updatedApplicationWithCache();
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored later; a null active network
        // makes the device look offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Started by a new comic's notification while the upgrade waits.
        Intent tapped = new Intent(application, StoreActivity.class).putExtra("WAS_ACTIVITY_STARTED_FROM_NOTIFICATION", true)
                .putExtra("CLIENT_REQUEST_SPECIFIC_FRAGMENT_TAG", "tag_comicissuefragment").putExtra("COMIC_ID", 101L);
        // Built from the same extras a new-comic notification tap carries, so the comic must still
        // open once the upgrade is done.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, tapped).setup().get();
        settle(1);
        // Offline, the upgrade offers a retry and leaves both the cache file and the
        // pending-upgrade flag untouched.
        AlertDialog retry = alertSaying(R.string.application_upgrade_need_server_connection);
        assertTrue(cache.exists());
        assertTrue(RalbedexApplication.isApplicationToBeUpgradedFromPreferences(application));

        // The network comes back before the retry is pressed, so the second attempt can reach the
        // server and complete.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1);
        alertSaying(R.string.application_upgrade_completed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cache.exists());
        Fragment comicIssue = store.getFragmentManager().findFragmentByTag(ComicIssueFragment.TAG);
        // After the upgrade, the comic issue fragment receives a whole Comic object, and its id
        // matches the 101 from the tapped intent.
        assertEquals(101, ((Comic) comicIssue.getArguments().getSerializable(ConstantsStore.intentKeys.COMIC_OBJECT)).getId());
    }
}
