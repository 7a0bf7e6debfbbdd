/*
 * Handles the comic-deleted broadcast. It reads the comic id from the intent extras, looks that id
 * up in the on-cloud list of the JSON filesystem database, and passes the Comic it finds to the
 * subclass's onComicDeletedFromDevice. Subclasses supply only the reaction, because the filtering
 * and the lookup both happen here.
 */
package co.ralbedex.reader.bcast.comic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.sdk.store.models.Comic;

public abstract class ComicDeletedFromDeviceBroadcastReceiver extends BroadcastReceiver {

    public static final class extras {
	public static final String DELETED_COMIC_ID = "DELETED_COMIC_ID";
    }

    /**
     * Intent : Comic deleted from device
     */
    public static final String ON_COMIC_DELETED_FROM_DEVICE = "co.ralbedex.reader.bcast.comic.ON_COMIC_DELETED";

    @Override
    public void onReceive(Context context, Intent intent) {

	String action = intent.getAction();
	if (ON_COMIC_DELETED_FROM_DEVICE.equals(action)) {
	    
	    Bundle extras = intent.getExtras();
	    if (extras != null) {

		// When the extra is missing, Bundle.getLong returns 0, and that 0 goes on to the lookup
		// like any other id.
		long comicId = extras.getLong(ComicDeletedFromDeviceBroadcastReceiver.extras.DELETED_COMIC_ID);

		Comic comic = null;

		JsonFilesystemComicsDatabase fileSystemDbComic = new JsonFilesystemComicsDatabase(context);
		try {
		    comic = fileSystemDbComic.getOnCloudComic(comicId);
		} catch (Exception e) {
		    Log.e(getClass().getSimpleName(), " Error on retrieve getOnCloudComic with id "+comicId, e);
		    // A lookup failure is logged and rethrown unchecked, so the subclass callback is
		    // skipped and the exception leaves onReceive.
		    throw new RuntimeException(e);		    
		}		

		// An id that is not in the on-cloud list only logs a warning, so the callback runs only
		// for a comic that was found.
		if (comic != null) {
		    this.onComicDeletedFromDevice(context, intent, comic);
		} else {
		    Log.w(getClass().getSimpleName(), "Found null comic from getOnCloudComic with id "+comicId);
		}

	    }

	}
    }

    /**
     * Called when the comic was deleted from the device
     * 
     * @param context
     * @param intent
     * @param comic
     */
    protected abstract void onComicDeletedFromDevice(Context context, Intent intent, Comic comic);
}
