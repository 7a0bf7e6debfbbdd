/*
 * Reacts to a comic-download-finished broadcast by turning the downloaded zip into readable
 * content in the background. onReceive filters on the action and the comic id.
 * onComicDownloadCompleted then runs an AsyncTask that unzips into the directory the subclass
 * names, renames the content folder, drops the DownloadManager entry, encrypts the manifest, takes
 * the comic off the queue, deletes the zip and calls a subclass hook. If every step except the zip
 * deletion succeeds, it broadcasts ON_COMIC_READY_TO_READ to the app's own package with the comic
 * id.
 */
package co.ralbedex.sdk.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import co.ralbedex.sdk.VbApplication;
import co.ralbedex.sdk.download.encryption.MFE;
import co.ralbedex.sdk.download.unpack.ComicUnpackageUtils;
import co.ralbedex.sdk.player.ConstantsReader;

import java.io.File;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public abstract class ComicContentDownloadCompletedBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "ComicContDownCompletdBR";
	
	public static final String ON_COMIC_DOWNLOADED_COMPLETE = "co.ralbedex.sdk.api.download.ON_COMIC_DOWNLOADED_COMPLETE";

	
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if (ON_COMIC_DOWNLOADED_COMPLETE.equals(action)) {
			
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// getLong returns 0 when the key is missing, and the check below treats 0 as no
				// comic.
				long comicId = extras.getLong(ComicContentDownloadCompletedBroadcastReceiver.extras.DOWNLOADED_COMIC_ID);
				
				boolean isComicInDownloadsQueue = ComicContentDownloadsQueueManager.isComicContentInDownloadsQueue(context, comicId);
			
				if(isComicInDownloadsQueue && comicId!=0){
					
					try {
						onComicDownloadCompleted(context, intent, comicId);
					} catch (Exception e) {
						Log.e(getClass().getSimpleName(), " Error on retrieve getOnMyDeviceComic with id " + comicId, e);
						// The error is logged, then rethrown unchecked so it surfaces from
						// onReceive.
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	/**
	 * Where the downloaded zip for a comic lies; it is called again on the background thread when
	 * the zip is deleted.
	 */
	protected abstract Uri getZipComicLocalSdUri(long comicId);


	protected abstract String getComicsAppDataDirectory();


	/**
	 * Looks up the DownloadManager id stored for the comic and removes that download; it does
	 * nothing when the service or the id is missing.
	 */
	private static void cleanDownloadManagerCacheForComicZip(Context context, long comicId) {

		Hashtable<Long,Long> downloadsMap = ComicContentDownloadsQueueManager.getDownloadsMap(context);
		
		Long downloadId = downloadsMap.get(comicId);
		
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				
		if(downloadManager!=null && downloadId!=null)
			downloadManager.remove(downloadId);
	}

	protected void onComicDownloadCompleted(final Context context, Intent intent, final long comicId) {

		// Resolved on the calling thread, then used by the unzip step and passed to the hook.
		final Uri comicLocalSdUri = getZipComicLocalSdUri(comicId);
		
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Logger logger = VbApplication.getLogger();

				// Each step has its own try, so a failure is logged and the later steps still run.
				// This variable keeps only the most recent failure, and when set it blocks the
				// ready broadcast.
				Exception encounteredException = null;

				try {
					ComicUnpackageUtils.unzipComicFileFromSd(comicLocalSdUri, getComicsAppDataDirectory(), comicId);
				} catch (Exception e) {//catch per assicurarsi di gestire le eccezioni
					encounteredException = e;
					if (logger != null) {
						logger.error("Error on unzipComicFile", e);
					}
				}
				
				
				try {
					ComicUnpackageUtils.renameContentFolder(comicId, getComicsAppDataDirectory());
				} catch (Exception e) {//catch per assicurarsi di gestire le eccezioni
					encounteredException = e;
					if (logger != null) {
						logger.error("Error on renameContentFolder", e);
					}
				}

				try {
					// Runs only after the unzip and rename steps, which have already read the
					// downloaded archive.
					cleanDownloadManagerCacheForComicZip(context, comicId);
				} catch (Exception e) {//catch per assicurarsi di gestire le eccezioni
					encounteredException = e;
					if (logger != null) {
						logger.error("Error on cleanDownloadManagerCacheForComicZip", e);
					}
				}
				
				/***   CRIPTA IL MANIFEST  ***/
				try {

					// The comic id is turned into text, e.g. 42 becomes "42", to locate that
					// comic's manifest.
					File fileToEncrypt = new File(ConstantsReader.getManifestFile(context, getComicsAppDataDirectory(), ""+comicId));
					MFE.encryptManifest(context, fileToEncrypt);
					
				} catch (Exception e) {//catch per assicurarsi di gestire le eccezioni
					encounteredException = e;
					if (logger != null) {
						logger.error("Error on encryptManifest", e);
					}
				}
				
				
				try {
					ComicContentDownloadsQueueManager.removeFromQueue(context, comicId);
				} catch (Exception e) {//catch per assicurarsi di gestire le eccezioni
					encounteredException = e;
					if (logger != null) {
						logger.error("Error on removeFromQueue", e);
					}
				}

				
				try {
					Uri zipComicLocalSdUri = getZipComicLocalSdUri(comicId);
					if(zipComicLocalSdUri!=null){
						File zipFile = new File(zipComicLocalSdUri.getPath());
						if(zipFile.exists() && zipFile.isFile()){
							zipFile.delete();
						}
					}
				} catch (Exception e) {//catch per assicurarsi di gestire le eccezioni
					// A failed deletion is only written to Logcat and does not set
					// encounteredException, so the comic is still reported ready.
					Log.e(TAG, "Error when try to delete zip file");
				}
				
				
				try {
					beforeSendComicContentReadyToReadBroadcast(context, comicId, comicLocalSdUri);
				} catch (Exception e) {//catch per assicurarsi di gestire le eccezioni
					encounteredException = e;
					if (logger != null) {
						logger.error("Error on beforeSendComicContentReadyToReadBroadcast", e);
					}
				}

				
				if(encounteredException==null){
					Intent notifyActivityViewIntent = new Intent();
					notifyActivityViewIntent.setAction(ComicContentReadyToReadBroadcastReceiver.ON_COMIC_READY_TO_READ);
					// Named package: the app's manifest receiver gets no implicit broadcast on Android 8+.
					notifyActivityViewIntent.setPackage(context.getPackageName());
					Log.d(TAG, "notify ComicContentReadyToReadBroadcastReceiver for comicId: " + comicId);
					// Receivers read the id under the key COMIC_ID, not the DOWNLOADED_COMIC_ID
					// key used on the incoming intent.
					notifyActivityViewIntent.putExtra("COMIC_ID", comicId);
					context.sendBroadcast(notifyActivityViewIntent);  
				}

				return null;
			}
		};
		
		asyncTask.execute();
	}

	/**
	 * Subclass hook, empty by default; throwing from it stops the ready broadcast.
	 */
	protected void beforeSendComicContentReadyToReadBroadcast(Context context, long comicid, Uri comicLocalSDUri) throws Exception {

	}

	public static final class extras {
		
		public static final String DOWNLOADED_COMIC_ID = "DOWNLOADED_COMIC_ID";
	}
}
