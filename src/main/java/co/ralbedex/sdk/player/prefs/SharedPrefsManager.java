/*
 * Writes the id of the last read comic as a long into the reader's private preferences under
 * LAST_READ_COMIC_ID; apply saves it asynchronously, and a later call overwrites it.
 */
package co.ralbedex.sdk.player.prefs;

import android.content.Context;

/**
 * The reader's own preferences.
 */
public class SharedPrefsManager {

	private static final String READER_PREFS_FILE = "ReaderPrefsFile";
	private static final String LAST_READ_COMIC_ID = "LAST_READ_COMIC_ID";

	public static void setLastReadComic(Context context, long comicId) {
		context.getSharedPreferences(READER_PREFS_FILE, Context.MODE_PRIVATE).edit()
				.putLong(LAST_READ_COMIC_ID, comicId).apply();
	}
}
