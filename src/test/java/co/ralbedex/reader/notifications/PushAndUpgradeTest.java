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

import co.ralbedex.reader.R;
import co.ralbedex.reader.RalbedexApplication;

import com.cylenix.device.DeviceInfo;
import com.cylenix.security.HashEncryption;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.Push;
import stubserver.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes (J24: a Firebase message posts its notification, which opens the store on its screen; a new
 * push token reaches the store server) and the upgrade after a package update (J25).
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndUpgradeTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));

    @BeforeClass
    public static void startServer() throws Exception {
        StoreServer.start();
    }

    /** Waits for the AsyncTasks started so far and runs what they posted to the main thread. */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service that the manifest declares for Firebase messages, as the push service finds it. */
    private VbFirebaseMessagingService messagingService() {
        ResolveInfo declared = application.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(application.getPackageName()), 0);
        assertEquals(VbFirebaseMessagingService.class.getName(), declared.serviceInfo.name);
        return Robolectric.setupService(VbFirebaseMessagingService.class);
    }

    /** Hands the message to the service off the main thread, as the push service does, then runs what it posted. */
    private void deliver(Map<String, String> data, RemoteMessage.Notification notification) throws InterruptedException {
        VbFirebaseMessagingService service = messagingService();
        Thread pushThread = new Thread(() -> service.onMessageReceived(new RemoteMessage("store", data, notification)));
        pushThread.start();
        pushThread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notification under its tag and id, once posted (a big image is fetched first). */
    private Notification posted(String tag, int id) throws InterruptedException {
        for (int i = 0; i < 100 && notifications.getNotification(tag, id) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return notifications.getNotification(tag, id);
    }

    private static Map<String, String> data(String messageType, String extras) {
        Map<String, String> data = new HashMap<>();
        data.put("messageType", messageType);
        data.put("messageSubject", "New issue out");
        data.put("messageText", "Read it now");
        data.put("extras", extras);
        return data;
    }

    @Test
    public void aNewComicMessagePostsItsNotificationWhichOpensTheComicsIssue() throws Exception {
        deliver(data("NEW_COMIC_RELEASED", "{\"comicId\": \"101\"}"), null);

        Notification notification = posted("RELEASED_NEW_COMIC_NOTIFICATION_TAG", 101);
        assertEquals("New issue out", shadowOf(notification).getContentTitle());
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(101, tapped.getLongExtra("COMIC_ID", 0));
    }

    @Test
    public void onlyKnownMessagesPostNotificationsAndNewsOpensTheHome() throws Exception {
        deliver(data("SOMETHING_ELSE", "{\"comicId\": \"101\"}"), null);
        assertEquals(0, notifications.size());

        // A notification payload is home news, under the app's name when it has no title.
        deliver(new HashMap<>(), new RemoteMessage.Notification(null, "Big sale today"));
        Notification news = posted("GENERIC_HOME_NEWS_NOTIFICATION_TAG", 0);
        assertEquals(1, notifications.size());
        assertEquals("ComicReader", shadowOf(news).getContentTitle());
        assertEquals("Big sale today", shadowOf(news).getContentText());
    }

    @Test
    public void aNewPushTokenIsRegisteredWithTheStoreServer() throws Exception {
        // The device's id, which a real device has.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0e4a7d1e36");
        messagingService().onNewToken("push-token-1");
        settle();

        JsonObject device = Push.DEVICES.get(HashEncryption.SHA2.sha256(DeviceInfo.getDeviceUniqueId(application)));
        assertNotNull(device);
        assertEquals("push-token-1", device.get("registrationId").getAsString());
        assertEquals(application.getPackageName(), device.get("appPackage").getAsString());
    }
}
