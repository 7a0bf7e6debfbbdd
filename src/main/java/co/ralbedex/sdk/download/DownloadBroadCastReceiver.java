/*
 * Finds the comic by matching the finished DownloadManager id against the queue kept by
 * ComicContentDownloadsQueueManager. It then asks DownloadUtils for the download's status and the
 * subclass for the zip's file Uri. Only a SUCCESS status with an existing file produces the
 * app-local ON_COMIC_DOWNLOADED_COMPLETE broadcast. Any other outcome logs a warning and removes
 * the comic from the queue, while a successful download stays queued here.
 */
package co.ralbedex.sdk.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cylenix.download.DownloadUtils;
import com.cylenix.download.DownloadUtils.DownloadResult.Status;

import java.io.File;
import java.util.Map;

/**
 * Receives the system's DownloadManager.ACTION_DOWNLOAD_COMPLETE. For a download of the queue
 * whose zip is on the device it broadcasts ON_COMIC_DOWNLOADED_COMPLETE with the comic id; a
 * download that did not succeed leaves the queue. Downloads of other apps are ignored.
 */
public abstract class DownloadBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			return;
		}
		// The id is -1 when the extra is missing; unless some queued entry holds -1, such an
		// intent returns at the null check below.
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

		Long downloadedComicId = null;
		for (Map.Entry<Long, Long> entry : ComicContentDownloadsQueueManager.getDownloadsMap(context).entrySet()) {
			// The stored Long is unboxed for the comparison. The loop does not break, so if two
			// comics held the same download id, the one iterated last wins.
			if (entry.getValue() == downloadId) {
				downloadedComicId = entry.getKey();
			}
		}
		if (downloadedComicId == null) {
			return;
		}

		Status status = DownloadUtils.getDownloadResult(context, downloadId).getStatus();
		Uri comicLocalUri = getAbsoluteComicLocalUri(downloadedComicId);
		// Checking isFile also catches a download reported as successful whose file is missing or
		// is a folder.
		if (status == Status.SUCCESS && comicLocalUri != null && new File(comicLocalUri.getPath()).isFile()) {
			Intent downloadedIntent = new Intent(ComicContentDownloadCompletedBroadcastReceiver.ON_COMIC_DOWNLOADED_COMPLETE);
			// setPackage limits the broadcast to receivers in this app.
			downloadedIntent.setPackage(context.getPackageName());
			downloadedIntent.putExtra(ComicContentDownloadCompletedBroadcastReceiver.extras.DOWNLOADED_COMIC_ID, downloadedComicId.longValue());
			context.sendBroadcast(downloadedIntent);
		} else {
			Log.w(getClass().getSimpleName(), "Download " + downloadId + " of comic " + downloadedComicId + " ended with status " + status);
			ComicContentDownloadsQueueManager.removeFromQueue(context, downloadedComicId);
		}
	}

	/**
	 * Where the zip of the comic is downloaded to (a file Uri).
	 */
	protected abstract Uri getAbsoluteComicLocalUri(Long downloadedComicId);
}
