/*
 * Persists the comic downloads in progress in a private SharedPreferences file. Each key is the
 * comic id as a decimal string and each value is the DownloadManager id as a long. Writes use
 * commit, so the change is on disk when put, removeFromQueue or clean returns. Readers such as
 * DownloadBroadCastReceiver rebuild the map from the file on every call. The mutating methods and
 * getDownloadsMap are synchronized on the class, while the two existence checks read without that
 * lock.
 */
package co.ralbedex.sdk.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylenix.download.DownloadUtils;
import com.cylenix.download.DownloadUtils.DownloadResult.Status;

import java.util.Hashtable;
import java.util.Map;

/**
 * The comics whose zip is being downloaded, kept in private preferences so that a download that
 * ends while the app is not running is still known: comic id -> DownloadManager id.
 */
public final class ComicContentDownloadsQueueManager {

	private static final String PREFS_FILE = "ComicContentDownloadsQueue";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	public static synchronized Hashtable<Long, Long> getDownloadsMap(Context context) {
		Hashtable<Long, Long> downloadsMap = new Hashtable<Long, Long>();
		for (Map.Entry<String, ?> entry : getPrefs(context).getAll().entrySet()) {
			// Each key is parsed back from its string, e.g. key "42" with value 9001 becomes 42 ->
			// 9001; a non-numeric key throws NumberFormatException and a non-long value throws
			// ClassCastException.
			downloadsMap.put(Long.valueOf(entry.getKey()), (Long) entry.getValue());
		}
		return downloadsMap;
	}

	public static synchronized void put(Context context, long downloadId, long comicId) {
		// The key is the comic id, so queuing the same comic again replaces its earlier download
		// id.
		getPrefs(context).edit().putLong(String.valueOf(comicId), downloadId).commit();
	}

	public static synchronized void removeFromQueue(Context context, long comicId) {
		getPrefs(context).edit().remove(String.valueOf(comicId)).commit();
	}

	public static boolean isComicContentInDownloadsQueue(Context context, long comicId) {
		return getPrefs(context).contains(String.valueOf(comicId));
	}

	public static boolean areThereComicContentDownloadsInQueue(Context context) {
		return !getPrefs(context).getAll().isEmpty();
	}

	public static synchronized void clean(Context context) {
		getPrefs(context).edit().clear().commit();
	}

	/**
	 * Drops the comic from the queue when its download failed or is no longer known to the
	 * DownloadManager, so that it can be downloaded again.
	 */
	public static void refreshStateForComicContent(Context context, long comicId) {
		Long downloadId = getDownloadsMap(context).get(comicId);
		if (downloadId != null) {
			Status status = DownloadUtils.getDownloadResult(context, downloadId).getStatus();
			// Any other status, SUCCESS included, leaves the entry in place.
			if (status == Status.FAILED || status == Status.NOT_FOUND_IN_DOWNLOAD_MANAGER_QUEUE) {
				removeFromQueue(context, comicId);
			}
		}
	}
}
