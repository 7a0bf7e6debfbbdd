/*
 * Receives Firebase Cloud Messaging pushes and turns them into status-bar notifications that open
 * StoreActivity when tapped. onMessageReceived looks at two independent parts of a message. The
 * data map is bound to a PushNotificationModel and routed by its message type to the new-comic or
 * the generic-news builder. The notification part's body and title become a generic-news model.
 * Each part's handling is posted to the main looper, so it runs after onMessageReceived returns,
 * and a message carrying both parts runs both branches.
 */
package co.ralbedex.reader.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.RalbedexApplication;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.frag.ComicIssueFragment;
import co.ralbedex.reader.frag.HomeStoreFragment;
import co.ralbedex.reader.push.gcm.VbGcmIntentService;
import co.ralbedex.sdk.VbApplication;
import co.ralbedex.sdk.pushnot.models.PushNotificationModel;

import com.cylenix.notification.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

@Deprecated
public class VbFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "VbFirebaseMessagingS";
    /**
     * Big image for generic news notifications, which carry no image URL of their own; new-comic
     * notifications use the model's icon URL instead.
     */
    private static final String HARDCODED_URL_BIG_IMAGE ="https://comics.example/img/weblayout/square_logo.png";

    // The store server sends the pushes, so each new push token is registered with it.
    @Override
    public void onNewToken(String token) {
        RalbedexApplication.registerPushDeviceRegistrationIdToVbServer(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Parsing and notification building are posted to the main thread's looper instead of
            // running on the thread that delivered the message.
            Handler mainHandler = new Handler(getBaseContext().getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (remoteMessage != null && remoteMessage.getData() != null) {
                            // TODO this is hardcoded and fragile, can you do something about it!?
                            String serializeMap = new Gson().toJson(remoteMessage.getData());
                            // Round-tripping the data map through JSON lets Gson bind its string
                            // keys onto PushNotificationModel fields as if they were a JSON
                            // object; malformed values raise JsonSyntaxException, which is caught
                            // below and logged.
                            PushNotificationModel pushNotificationModel = new Gson().
                                    fromJson(serializeMap, new TypeToken<PushNotificationModel>() {
                                    }.getType());

                            if (pushNotificationModel != null) {
                                // The literal is the receiver of equalsIgnoreCase, so a null
                                // message type falls through to the warning instead of throwing,
                                // and "new_comic_released" matches too.
                                if ("NEW_COMIC_RELEASED".equalsIgnoreCase(pushNotificationModel.getMessageType())) {
                                    onNewComicReleasedNotification(pushNotificationModel, getBaseContext());
                                } else if ("GENERIC_HOME_NEWS".equalsIgnoreCase(pushNotificationModel.getMessageType())) {
                                    onGenericHomeNewsNotification(pushNotificationModel, getBaseContext());
                                } else {
                                    // Unknown message types are only logged; no notification is
                                    // shown for them.
                                    String msg = "PushNotificationModel no action attached with data => " + pushNotificationModel.toString();
                                    Log.w(TAG, msg);
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e(TAG, "Error on onMessageReceived (Data)", e);
                    }
                }
            };

            mainHandler.post(myRunnable);

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());


            Handler mainHandler = new Handler(getBaseContext().getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null or empty body shows nothing; the title is optional and gets a
                        // default below.
                        if (remoteMessage.getNotification().getBody() != null && !remoteMessage.getNotification().getBody().isEmpty()) {
                            String body = remoteMessage.getNotification().getBody();
                            String title = remoteMessage.getNotification().getTitle();
                            // Only the subject and text are set, so the generic builder gets no
                            // extras or message type from this part.
                            PushNotificationModel pushNotificationModel = new PushNotificationModel();
                            if (title == null || title.isEmpty()) {
                                title = "ComicReader";
                            }
                            pushNotificationModel.setMessageSubject(title);
                            pushNotificationModel.setMessageText(body);
                            onGenericHomeNewsNotification(pushNotificationModel, getBaseContext());
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e(TAG, "Error on onMessageReceived (Notification) ", e);
                    }
                }
            };

            mainHandler.post(myRunnable);

        }
    }

    /**
     * Use the PushNotificationModel data to compose custom notification and then show it
     */

    private void onGenericHomeNewsNotification(PushNotificationModel pushNotificationModel, Context context) {
        String notificationText = pushNotificationModel.getMessageText();
        String notificationTitle = pushNotificationModel.getMessageSubject();
        String bigImageNotificationURL = HARDCODED_URL_BIG_IMAGE;
        // Generic news has no id of its own, so every such notification uses notification ID 0.
        long homestoreId = 0L;
        int notificationID = (int) homestoreId;
        Class<StoreActivity> activityClassToStartWhenNotificationClicked = StoreActivity.class;
        Intent activityOnClickIntent = new Intent(context, activityClassToStartWhenNotificationClicked);

        // The tap intent carries the started-from-notification flag and the tag of the fragment
        // StoreActivity is asked to show, here the home store.
        activityOnClickIntent.putExtra("WAS_ACTIVITY_STARTED_FROM_NOTIFICATION", true);
        activityOnClickIntent.putExtra("CLIENT_REQUEST_SPECIFIC_FRAGMENT_TAG",
                HomeStoreFragment.TAG);

        String notificationTypeTag = ConstantsStore.notificationtypes.GENERIC_HOME_NEWS_NOTIFICATION_TAG;

        String msg = "sending GENERIC_HOME_NEWS notification on bar with data: " +
                "{notificationText: %s; notificationTitle: %s; bigIconURL: %s; comicId: %s; notificationID: %s; className: %s}";
        msg = String.format(msg, notificationText,
                notificationTitle, bigImageNotificationURL, homestoreId, notificationID, activityClassToStartWhenNotificationClicked.getName());

        Log.d(TAG, msg);

        // Hands title, text, ID, big image URL, logo icon, tap intent and type tag to
        // NotificationUtils to be shown in the status bar.
        NotificationUtils.sendBarNotification(context, VbApplication.getIonInstance(),
                notificationTitle, notificationText, notificationID, bigImageNotificationURL,
                R.drawable.logo, activityOnClickIntent, notificationTypeTag);
    }


    /**
     * Use the PushNotificationModel data to compose custom notification and then show it
     */

    private void onNewComicReleasedNotification(PushNotificationModel pushNotificationModel, Context context) {

        String notificationText = pushNotificationModel.getMessageText();
        String notificationTitle = pushNotificationModel.getMessageSubject();
        String bigIconURL = pushNotificationModel.getIconURL();
        // The comic id is read from the model's extras by a static helper and feeds both the
        // notification ID and the COMIC_ID extra.
        long comicId = PushNotificationModel.getComicIdFromExtras(pushNotificationModel.getExtras());
        // The cast keeps the low 32 bits of the id; ids up to 2147483647 pass unchanged, e.g.
        // comic 42 gets notification ID 42.
        int notificationID = (int) comicId;
        Class<StoreActivity> activityClassToStartWhenNotificationClicked = StoreActivity.class;
        Intent activityOnClickIntent = new Intent(context, activityClassToStartWhenNotificationClicked);

        activityOnClickIntent.putExtra("WAS_ACTIVITY_STARTED_FROM_NOTIFICATION", true);
        activityOnClickIntent.putExtra("CLIENT_REQUEST_SPECIFIC_FRAGMENT_TAG",
                ComicIssueFragment.TAG);
        // COMIC_ID is stored as a long, so it must be read back with a long getter such as
        // getLongExtra.
        activityOnClickIntent.putExtra("COMIC_ID", comicId);

        String notificationTypeTag = ConstantsStore.notificationtypes.RELEASED_NEW_COMIC_NOTIFICATION_TAG;

        String msg = "sending NEW_COMIC_RELEASED notification on bar with data: " +
                "{notificationText: %s; notificationTitle: %s; bigIconURL: %s; comicId: %s; notificationID: %s; className: %s}";
        msg = String.format(msg, notificationText,
                notificationTitle, bigIconURL, comicId, notificationID, activityClassToStartWhenNotificationClicked.getName());

        Log.d(VbGcmIntentService.class.getSimpleName(), msg);

        NotificationUtils.sendBarNotification(context, VbApplication.getIonInstance(),
                notificationTitle, notificationText, notificationID, bigIconURL,
                R.drawable.logo, activityOnClickIntent, notificationTypeTag);
    }
}
