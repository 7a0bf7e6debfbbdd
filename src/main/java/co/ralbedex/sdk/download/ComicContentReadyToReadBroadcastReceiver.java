/*
 * Filters incoming broadcasts to the ready-to-read action that carries a COMIC_ID extra, and
 * passes the id to onComicReadyToRead. The receiving context is stored first, so the subclass can
 * call getContext from inside that callback.
 */
package co.ralbedex.sdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when a downloaded comic has been unpacked and can be read.
 */
public abstract class ComicContentReadyToReadBroadcastReceiver extends BroadcastReceiver {

	public static final String ON_COMIC_READY_TO_READ = "co.ralbedex.sdk.api.download.ON_COMIC_READY_TO_READ";

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ON_COMIC_READY_TO_READ.equals(intent.getAction()) && intent.hasExtra("COMIC_ID")) {
			this.context = context;
			onComicReadyToRead(intent.getLongExtra("COMIC_ID", 0));
		}
	}

	/**
	 * Returns null until a matching broadcast has been received.
	 */
	protected Context getContext() {
		return context;
	}

	protected abstract void onComicReadyToRead(Long comicId);
}
