/*
 * Posts a notification that opens the given intent when tapped, optionally with a big picture
 * fetched through Ion. sendBarNotification decides whether to fetch; postNotification, run either
 * at once or from Ion's callback, makes sure the channel exists, wraps the intent in a pending
 * intent and posts the result.
 */
package com.cylenix.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Status bar notifications that open an activity when tapped.
 */
public class NotificationUtils {

    /**
     * One channel for every notification; the name users see is the app's label.
     */
    private static final String CHANNEL_ID = "default";

    /**
     * Fetches the big image with Ion first, when there is one; the notification is posted without
     * it when the fetch fails. Tag and id together name the notification, so a later one with the
     * same pair replaces it.
     */
    public static void sendBarNotification(final Context context, Ion ion, final String title, final String text,
                                           final int notificationId, String bigImageUrl, final int smallIconResId,
                                           final Intent intent, final String typeTag) {
        // Without an Ion instance or a non-empty URL there is no fetch: the notification is posted
        // at once and without a picture.
        if (ion == null || bigImageUrl == null || bigImageUrl.isEmpty()) {
            postNotification(context, title, text, notificationId, null, smallIconResId, intent, typeTag);
            return;
        }
        ion.build(context).load(bigImageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {
                // The callback gets either an exception or a bitmap; on error the bitmap is
                // dropped, so the notification still goes out without a picture.
                postNotification(context, title, text, notificationId, e == null ? bitmap : null, smallIconResId, intent, typeTag);
            }
        });
    }

    private static void postNotification(Context context, String title, String text, int notificationId, Bitmap bigImage,
                               int smallIconResId, Intent intent, String typeTag) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Creating one with an existing id is allowed and
            // just updates its name, so repeating it on every post changes nothing else.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()),
                            NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_UPDATE_CURRENT lets a later pending intent with the same request code replace this
        // one's extras; FLAG_IMMUTABLE is added only from Android M, the first level that has it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The notification id doubles as the request code, so different ids keep separate pending
        // intents while the same id shares one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIconResId)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (bigImage != null) {
            // The summary repeats the text under the picture when the notification is expanded.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigImage).setSummaryText(text));
        }
        notificationManager.notify(typeTag, notificationId, builder.build());
    }
}
