/*
 * Shows a status-bar notification saying that a downloaded comic can be read, but only while
 * StoreActivity is not running. The overridden onComicReadyToRead receives the comic id and looks
 * the comic up in the on-device list. The static sender then builds a notification whose tap
 * intent opens StoreReaderActivity on that comic.
 */
package co.ralbedex.reader.bcast.comic;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.StoreReaderActivity;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.VbApplication;
import co.ralbedex.sdk.download.ComicContentReadyToReadBroadcastReceiver;
import co.ralbedex.sdk.player.ReaderActivity;
import co.ralbedex.sdk.store.db.LocalComicsDatabase;
import co.ralbedex.sdk.store.models.Comic;

import com.cylenix.notification.NotificationUtils;

/**
 * When the comic content is ready to read and the application is not running,
 * a notification is shown
 * 
 * This action send the hardcoded {@linkplain StoreReaderActivity} as main activity to be shown (this action is aware of this!!)
 * 
 * 
 *
 */
public class StoreComicReadyToReadApplicationBroadcastReceiver extends ComicContentReadyToReadBroadcastReceiver {

	private LocalComicsDatabase localComicsDatabase;

	@Override
	protected void onComicReadyToRead(Long comicId) {
		// A new database is created on every call and replaces the value held in the field.
		localComicsDatabase = new JsonFilesystemComicsDatabase(getContext());

		boolean isApplicationRunning = StoreActivity.isRunning();

		if(!isApplicationRunning) {
			// A comic that is missing from the on-device list produces no notification.
			Comic comic = localComicsDatabase.getOnMyDeviceComic(comicId);
			if (comic != null) {
				sendNotificationComicReadyToRead(getContext(), comic);
			}
		}
	}

	/**
	 * Expects a non-null comic, because its title is read at once for the log line.
	 */
	public static void sendNotificationComicReadyToRead(Context context, Comic comic) {

		Log.d(StoreComicReadyToReadApplicationBroadcastReceiver.class.getSimpleName(), "START NOTIFICATION for comic "+comic.getTitle());

		String notificationTitle = context.getResources().getString(R.string.comic_arg_ready_to_read, comic.getTitle());
		String notificationText = context.getResources().getString(R.string.click_to_read);
		// The id is narrowed to int, which keeps its low 32 bits. For example, id 4294967297
		// becomes 1 and would share a notification id with comic 1.
		int notificationID = (int) comic.getId();

		String comicBannerUrl = comic.getBannerUrl(ConstantsSDK.urls.FILESERVER_STATICS_URL);		

		Intent resultIntent = new Intent(context, StoreReaderActivity.class);
		// These extras give the reader the build type, the comics data directory and the id of the
		// comic to open.
		resultIntent.putExtra(ReaderActivity.intentKeys.BUILD_TYPE_STRING, ConstantsStore.build.buildType.toString());
		resultIntent.putExtra(ReaderActivity.intentKeys.COMICS_APP_DATA_DIRECTORY, ConstantsStore.sdpaths.COMICS_APP_DATA_DIRECTORY);
		resultIntent.putExtra(ReaderActivity.intentKeys.COMIC_TO_READ_ID, comic.getId());

		String notificationTypeTag = ConstantsStore.notificationtypes.COMIC_READY_TO_READ_NOTIFICATION;
		
		NotificationUtils.sendBarNotification(context, VbApplication.getIonInstance(), notificationTitle, notificationText, 
				notificationID, comicBannerUrl, R.drawable.logo, resultIntent, notificationTypeTag);
	}
}
