/*
 * Narrows the SDK download-complete broadcast to comics that are still in the downloads queue and
 * present in the on-cloud list, and only then passes it to the superclass. It ties the zip and
 * comics directories to this app's storage paths. Its overridden hook copies the downloaded comic
 * from the on-cloud list into the on-device list, persists that list, and refreshes the shared
 * in-memory cache on StoreActivity when that cache exists.
 */
package co.ralbedex.reader.bcast.comic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.sdk.download.ComicContentDownloadCompletedBroadcastReceiver;
import co.ralbedex.sdk.download.ComicContentDownloadsQueueManager;
import co.ralbedex.sdk.store.db.CompleteComicsDatabase;
import co.ralbedex.sdk.store.models.Comic;

import java.util.ArrayList;

/**
 * From {@linkplain ComicContentDownloadCompletedBroadcastReceiver} 
 * Need to be subclass because the SD card local directory of application stores zipped comic content
 * 
 * 
 *
 */
public class StoreComicContentDownloadCompletedBroadcastReceiver extends ComicContentDownloadCompletedBroadcastReceiver {

	@Override
	protected Uri getZipComicLocalSdUri(long comicId) {
		// The zip location is built from the comic id and the app's zips directory.
		return Comic.getZipComicLocalSdUri(comicId, ConstantsStore.sdpaths.ZIPS_APP_DATA_DIRECTORY);
	}
	
	@Override
	protected String getComicsAppDataDirectory() {
		return ConstantsStore.sdpaths.COMICS_APP_DATA_DIRECTORY;
	}
	
	@Override
	protected void beforeSendComicContentReadyToReadBroadcast(Context context, long downloadedComicId, Uri zipComicLocalSdUri) {
		this.synchronizeOnMyDeviceComicsList(context, downloadedComicId);
	}
	
	private void synchronizeOnMyDeviceComicsList(Context context, Long downloadedComicId){
		Comic downloadedComic = null;
		
		CompleteComicsDatabase comicsDatabase = new  JsonFilesystemComicsDatabase(context);
		try {
			// The loop scans the whole list without stopping, so if several entries share the id,
			// the last one wins. The null check on the boxed id keeps the == comparison from
			// throwing while it unboxes.
			for (Comic comic : comicsDatabase.loadOnCloudComicList()) {
				if (downloadedComicId != null && comic != null && comic.getId() == downloadedComicId) {
					downloadedComic = comic;
				}
			}
		} catch (Exception e) {
			// A load failure is only logged, so downloadedComic stays null and nothing is added.
			Log.e(StoreComicContentDownloadCompletedBroadcastReceiver.class.getSimpleName(), " Error loading onCloudComicsList -> " + e.toString());
		}		

		if (downloadedComic != null) {
			try {
				ArrayList<Comic> loadOnMyDeviceComicList = comicsDatabase.loadOnMyDeviceComicList();
				if (loadOnMyDeviceComicList != null) {
					// The comic is appended without checking for an existing entry, so a repeated
					// completion writes it twice. The next loadOnMyDeviceComicList drops entries
					// equal to earlier ones, but the list handed to the in-memory cache keeps the
					// repeat.
					loadOnMyDeviceComicList.add(downloadedComic);
					comicsDatabase.persistOnMyDeviceComicList(loadOnMyDeviceComicList);
					if (StoreActivity.inMemoryComicsDatabase != null) {
						// The static cache on StoreActivity is replaced with the same list that
						// was just written, so the cache matches the file; this step is skipped
						// when the cache is null.
						StoreActivity.inMemoryComicsDatabase.setOnMyDeviceComicsInMemoryCache(loadOnMyDeviceComicList);
					}
				}
			} catch (Exception e) {
				Log.e(StoreComicContentDownloadCompletedBroadcastReceiver.class.getSimpleName(), " Error loading loadOnMyDeviceComicList -> "+e.toString());
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (ON_COMIC_DOWNLOADED_COMPLETE.equals(action)) {
			Bundle extras = intent.getExtras();
			if (extras != null) {

				long comicId = extras.getLong(ComicContentDownloadCompletedBroadcastReceiver.extras.DOWNLOADED_COMIC_ID);

				// Completions for comics that are not in the downloads queue are dropped here and
				// never reach the superclass.
				boolean isComicInDownloadsQueue = ComicContentDownloadsQueueManager.isComicContentInDownloadsQueue(context, comicId);

				if (isComicInDownloadsQueue) {

					CompleteComicsDatabase comicsDatabaseInstance =	this.getComicsDatabaseInstance(context);
					Comic comic = comicsDatabaseInstance.getOnCloudComic(comicId);

					// Only a comic present in the on-cloud list reaches super.onReceive; any other
					// id logs a warning instead.
					if (comic != null) {
						super.onReceive(context, intent);
					} else {
						Log.w(getClass().getSimpleName(), "Found null comic from getOnMyDeviceComic with id "+comicId);
					}
				}
			}
		}
	}
	
	/**
	 * Only onReceive gets its database through this method; synchronizeOnMyDeviceComicsList builds
	 * its own JsonFilesystemComicsDatabase.
	 */
	protected CompleteComicsDatabase getComicsDatabaseInstance(Context context) {
		return new JsonFilesystemComicsDatabase(context);
	}	
}
