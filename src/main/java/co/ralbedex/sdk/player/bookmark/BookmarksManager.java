/*
 * Stores at most one page index per comic in a private preferences file keyed by the comic's id
 * string. The value -1 stands for no bookmark, and saves use apply, so they are written in the
 * background.
 */
package co.ralbedex.sdk.player.bookmark;

import android.content.Context;
import android.content.SharedPreferences;

import co.ralbedex.sdk.player.models.Comic;

/**
 * Keeps one bookmarked page index per comic, stored in preferences under the comic id so that the
 * reader opens there next time.
 */
public class BookmarksManager {

	private static final String BOOKMARKS_PREFS_FILE = "ReaderBookmarksFile";
	private static final int NO_BOOKMARK = -1;

	private final SharedPreferences preferences;

	public BookmarksManager(Context context) {
		this.preferences = context.getSharedPreferences(BOOKMARKS_PREFS_FILE, Context.MODE_PRIVATE);
	}

	public boolean comicHasBookmark(Comic comic) {
		return getBookmarkForComic(comic) != NO_BOOKMARK;
	}

	public int getBookmarkForComic(Comic comic) {
		return preferences.getInt(comic.getId(), NO_BOOKMARK);
	}

	public boolean isPageMarked(Comic comic, int pageIndex) {
		return getBookmarkForComic(comic) == pageIndex;
	}

	public void addBookmark(Comic comic, int pageIndex) {
		// Replaces any earlier bookmark of the comic, since the key is the comic id.
		preferences.edit().putInt(comic.getId(), pageIndex).apply();
	}

	public void removeBookmark(Comic comic, int pageIndex) {
		// Removing with a page that is not the bookmarked one does nothing, so the existing
		// bookmark stays.
		if (isPageMarked(comic, pageIndex)) {
			preferences.edit().remove(comic.getId()).apply();
		}
	}
}
