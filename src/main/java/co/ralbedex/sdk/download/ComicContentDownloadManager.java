/*
 * Starts and cancels comic zip downloads through Android's DownloadManager and records each one in
 * ComicContentDownloadsQueueManager. startDownloadComic refreshes and checks that queue first, so
 * a comic already in it is not enqueued a second time; a toast tells the user instead.
 * removeComicDownload cancels a queued download, removes it from the queue and broadcasts
 * ON_COMIC_DOWNLOAD_REQUEST_CANCELED to the app's own package.
 */
package co.ralbedex.sdk.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import co.ralbedex.sdk.R;
import co.ralbedex.sdk.download.models.ComicContent;
import co.ralbedex.sdk.download.repo.ComicZipUrlRemoteRepositoryBuilder;
import co.ralbedex.sdk.store.models.Comic;

import com.cylenix.io.SDFileManager;

import java.io.File;
import java.util.Hashtable;

public final class ComicContentDownloadManager {

	private final ComicZipUrlRemoteRepositoryBuilder comicZipUrlRemoteRepositoryBuilder;
	
	private DownloadManager downloadManager;
	
	private Context context;
	
	private String zipsAppDataDirectory;

	private String comicAlreadyInDownloadErrorMessage;

	private final static String ANDROID_PLATFORM_ID = "2";

	/**
	 * The system DownloadManager and the duplicate-download message are read once here and reused
	 * by every call.
	 */
	public ComicContentDownloadManager(Context context, ComicZipUrlRemoteRepositoryBuilder comicZipUrlRemoteRepositoryBuilder, String zipsAppDataDirectory) {
		this.context = context;
		this.downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

		this.zipsAppDataDirectory = zipsAppDataDirectory;
		this.comicAlreadyInDownloadErrorMessage = context.getResources().getString(R.string.comic_already_in_download_error_message);
		this.comicZipUrlRemoteRepositoryBuilder = comicZipUrlRemoteRepositoryBuilder;
	}
	
	public void startDownloadComic(ComicContent comic, boolean notifyActivityView) throws Exception{

		//fa un refresh
		ComicContentDownloadsQueueManager.refreshStateForComicContent(context, comic.getContentID());
		//controlla se non e' presente
		boolean isComicInDownloadsQueue = ComicContentDownloadsQueueManager.isComicContentInDownloadsQueue(context, comic.getContentID());

		// This check relies on the refresh just above having brought the comic's queue state up to
		// date.
		if(!isComicInDownloadsQueue){
			// The URL is obtained without the comic. A null URL means nothing is enqueued; only a
			// warning is logged.
			String comicRepositoryURL = this.comicZipUrlRemoteRepositoryBuilder.getComicRepositoryURL();
			
			if(comicRepositoryURL!=null){
				Uri downloadUri = Uri.parse(comicRepositoryURL);

				DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				request.setTitle(comic.getTitle());

				request.setDescription(comic.getDescription());
				
				Uri comicLocalSdUri = Comic.getZipComicLocalSdUri(comic.getContentID(), zipsAppDataDirectory);

				/*crea la directory per il file zip se non e' presente*/				
				Log.d(ComicContentDownloadManager.class.getName(),  "** crea cartella per file zip, se non presente. **");
				// The zip folder under the SD root is created when missing, so the destination set
				// below has a folder to be written into.
				String sdAbsolutePath = SDFileManager.getSDAbsolutePath();
				File file = new File(sdAbsolutePath + "/" + zipsAppDataDirectory);
				if(!file.exists()){
					file.mkdirs();
					Log.d(ComicContentDownloadManager.class.getName(),  "** crea cartella per file zip: CARTELLA CREATA **="+file.getAbsolutePath());
				}
				
				request.setDestinationUri(comicLocalSdUri);

				if(notifyActivityView){
					// Keeps the notification shown after completion; without this call the request
					// uses DownloadManager's default visibility.
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				}


				long download_id = downloadManager.enqueue(request);

				Log.d(getClass().getSimpleName(), "A download has been enqueue to url "+comicRepositoryURL+" with download id:"+download_id);

				// Stores the download id against the content id; the completion receiver and
				// removeComicDownload look the comic up through this entry.
				ComicContentDownloadsQueueManager.put(context, download_id, comic.getContentID());
			}else{
				Log.w(ComicContentDownloadManager.class.getSimpleName(), "Found null comicRepositotyURL for comic with id "+comic.getContentID() );
			}
		}else{
			// Toast.makeText needs a thread with a Looper, so this branch expects to run on such a
			// thread.
			Toast.makeText(context, comicAlreadyInDownloadErrorMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Same as above, with no notification after completion.
	 */
	public void startDownloadComic(ComicContent comic) throws Exception{
		startDownloadComic(comic, false);
	}
	
	public void removeComicDownload(Activity activity, Comic comic){
		
		boolean isComicInDownloadsQueue = ComicContentDownloadsQueueManager.isComicContentInDownloadsQueue(activity, comic.getId());
		
		if(isComicInDownloadsQueue){
			
			long comicId = comic.getId();
					
			Hashtable<Long, Long> downloadsMap = ComicContentDownloadsQueueManager.getDownloadsMap(activity);
			Long downloadID = downloadsMap.get(comic.getId());
					
			// Cancels only when a download id is known and the comic id is non-zero; otherwise
			// nothing happens.
			if(downloadID!=null && comicId!=0){
				downloadManager.remove(downloadID);
				ComicContentDownloadsQueueManager.removeFromQueue(context, comicId);

				Intent notifyActivityViewIntent = new Intent();
				notifyActivityViewIntent.setAction(ComicContentDownloadCanceledBroadcastReceiver.ON_COMIC_DOWNLOAD_REQUEST_CANCELED);
				notifyActivityViewIntent.setPackage(context.getPackageName());
				// Listeners read the comic id under DOWNLOAD_CANCELED_COMIC_ID.
				notifyActivityViewIntent.putExtra("DOWNLOAD_CANCELED_COMIC_ID", comicId);
				context.sendBroadcast(notifyActivityViewIntent);  
			}
		}
	}
}
