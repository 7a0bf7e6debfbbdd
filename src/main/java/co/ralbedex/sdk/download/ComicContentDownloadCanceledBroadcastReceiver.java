/*
 * Filters incoming broadcasts to the cancel action that carries a DOWNLOAD_CANCELED_COMIC_ID
 * extra, and hands that id to the subclass's onComicDownloadCanceled.
 */
package co.ralbedex.sdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when the download of a comic has been canceled.
 */
public abstract class ComicContentDownloadCanceledBroadcastReceiver extends BroadcastReceiver {

	public static final String ON_COMIC_DOWNLOAD_REQUEST_CANCELED = "co.ralbedex.sdk.download.ON_COMIC_DOWNLOAD_REQUEST_CANCELED";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Because the extra is required, the 0 default of getLongExtra is never passed on as a
		// comic id.
		if (ON_COMIC_DOWNLOAD_REQUEST_CANCELED.equals(intent.getAction()) && intent.hasExtra("DOWNLOAD_CANCELED_COMIC_ID")) {
			onComicDownloadCanceled(intent.getLongExtra("DOWNLOAD_CANCELED_COMIC_ID", 0));
		}
	}

	protected abstract void onComicDownloadCanceled(long comicId);
}
