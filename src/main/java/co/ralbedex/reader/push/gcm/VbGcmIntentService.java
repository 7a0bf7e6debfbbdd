/*
 * Builds and posts status-bar notifications for two kinds of push message held in a
 * PushNotificationModel. Both private handlers follow the same path. They read the subject, text
 * and icon URL, take the comic id from the model's extras and narrow it to an int notification id,
 * and build an Intent that opens StoreActivity with extras naming the fragment to show. They then
 * log the values and pass everything to NotificationUtils.sendBarNotification with the app logo
 * and a type tag from ConstantsStore. They differ in the target fragment, the tag, and whether the
 * comic id travels in the intent.
 */
package co.ralbedex.reader.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.frag.ComicIssueFragment;
import co.ralbedex.reader.frag.HomeStoreFragment;
import co.ralbedex.sdk.VbApplication;
import co.ralbedex.sdk.pushnot.models.PushNotificationModel;

import com.cylenix.notification.NotificationUtils;

@Deprecated
public class VbGcmIntentService
{
    private static final boolean NO_CACHE = false;

    /**
     * Generic news opens the home fragment; the comic id from the extras serves only as the
     * notification id and in the log.
     */
    private void onGenericHomeNewsNotification(final PushNotificationModel result, final Context context)
    {
        final String
                notificationText     = result.getMessageText(),
                notificationTitle    = result.getMessageSubject(),
                bigIconURL           = result.getIconURL();
        final long   comicId             = PushNotificationModel.getComicIdFromExtras(result.getExtras());
        // The narrowing cast keeps the low 32 bits of the long id, so a comic id of 42 gives
        // notification id 42.
        final int    notificationID      = (int) comicId;
        // className appears only in the debug log; the intent names StoreActivity.class directly.
        final String className            = StoreActivity.class.getName(),
                notificationTypeTag  = ConstantsStore.notificationtypes.GENERIC_HOME_NEWS_NOTIFICATION_TAG;
        Intent resultIntent = new Intent(context, StoreActivity.class);
        // These extra keys are plain string literals, so whatever reads the intent must use
        // exactly the same spelling.
        resultIntent.putExtra("WAS_ACTIVITY_STARTED_FROM_NOTIFICATION", true);
        resultIntent.putExtra("CLIENT_REQUEST_SPECIFIC_FRAGMENT_TAG", HomeStoreFragment.TAG);
        Log.d(VbGcmIntentService.class.getSimpleName(), String.format("sending GENERIC_HOME_NEWS notification on bar with data: " +
                        "{notificationText: %s; notificationTitle: %s; bigIconURL: %s; comicId: %s; notificationID: %s; className: %s}",
                notificationText, notificationTitle, bigIconURL, comicId, notificationID, className));
        // The Ion instance, the logo drawable and the type tag are all handed to
        // NotificationUtils, which posts the notification.
        NotificationUtils.sendBarNotification(context,
                VbApplication.getIonInstance(),
                notificationTitle,
                notificationText,
                notificationID,
                bigIconURL,
                R.drawable.logo,
                resultIntent,
                notificationTypeTag);
    }

    /**
     * Same path as the generic handler, but it targets the comic issue fragment and also carries
     * the comic id in the intent.
     */
    private void onNewComicReleasedNotification(final PushNotificationModel result, final Context context)
    {
        final String
                notificationText     = result.getMessageText(),
                notificationTitle    = result.getMessageSubject(),
                bigIconURL           = result.getIconURL();
        final long   comicId             = PushNotificationModel.getComicIdFromExtras(result.getExtras());
        final int    notificationID      = (int) comicId;
        final String className            = StoreActivity.class.getName(),
                notificationTypeTag  = ConstantsStore.notificationtypes.RELEASED_NEW_COMIC_NOTIFICATION_TAG;
        Intent resultIntent = new Intent(context, StoreActivity.class);
        resultIntent.putExtra("WAS_ACTIVITY_STARTED_FROM_NOTIFICATION", true);
        resultIntent.putExtra("CLIENT_REQUEST_SPECIFIC_FRAGMENT_TAG", ComicIssueFragment.TAG);
        // comicId is a long, so this uses the long overload of putExtra and the receiver must read
        // it back as a long extra.
        resultIntent.putExtra("COMIC_ID", comicId);
        Log.d(VbGcmIntentService.class.getSimpleName(), String.format("sending NEW_COMIC_RELEASED notification on bar with data: " +
                        "{notificationText: %s; notificationTitle: %s; bigIconURL: %s; comicId: %s; notificationID: %s; className: %s}",
                notificationText, notificationTitle, bigIconURL, comicId, notificationID, className));
        NotificationUtils.sendBarNotification(context,
                VbApplication.getIonInstance(),
                notificationTitle,
                notificationText,
                notificationID,
                bigIconURL,
                R.drawable.logo, resultIntent,
                notificationTypeTag);
    }
}
