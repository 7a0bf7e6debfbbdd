/*
 * Exercises the download path of a cloud comic. The store or ComicContentDownloadManager enqueues
 * a DownloadManager request, and ComicContentDownloadsQueueManager maps the comic id to the
 * download id. A download-complete broadcast, sent by completeDownload or sendDownloadComplete,
 * then leads to the zip being unpacked under the external storage root, the device list being
 * updated, and further broadcasts. AsyncTasks run on the calling thread, so the effects can be
 * asserted right after the completion call. lastBroadcast reads back what was sent, and the last
 * intent of an action stands for the outcome.
 */
package co.ralbedex.reader.download;

import static co.ralbedex.reader.Waits.completeDownload;
import static co.ralbedex.reader.Waits.sendDownloadComplete;
import static co.ralbedex.reader.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.StoreReaderActivity;
import co.ralbedex.reader.Waits;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.sdk.download.ComicContentDownloadManager;
import co.ralbedex.sdk.download.ComicContentDownloadsQueueManager;
import co.ralbedex.sdk.download.repo.ComicZipUrlRemoteRepositoryBuilder;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.comic.JsonComicListParser;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StoreServer;

/**
 * A comic of the cloud library downloaded from the started store server, unpacked, read and
 * removed again. Robolectric's DownloadManager downloads nothing: completeDownload does the
 * system's part.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Robolectric's DownloadManager. Its shadow keeps the enqueued requests and their statuses,
	 * which the tests set by hand.
	 */
	private final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

	/**
	 * The external storage root, under which the zips and unpacked comics in vsbs_dta are checked.
	 */
	private final File sdRoot = Environment.getExternalStorageDirectory();

	@BeforeClass
	public static void startServer() throws Exception {
		StoreServer.start();
	}

	@Before
	public void unpackOnTheCallingThread() {
		// AsyncTask work such as unpacking then runs inside the call that starts it instead of on
		// a pool, so the asserts right after completeDownload see its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A new app process: the store loads its lists again.
		StoreActivity.inMemoryComicsDatabase = null;
	}

	@Test
	public void aDownloadedComicIsListedOnTheDeviceAndOpensInTheReader() throws Exception {
		// The first cloud comic, in the server's order, must be 101, and the later asserts use
		// that id.
		ArrayList<Comic> cloud = signIn();
		Comic comic = cloud.get(0);
		assertEquals(101, comic.getId());
		ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class).setup();
		StoreActivity store = controller.get();
		// A standalone view stands in for the row's button, and the store writes its label to it.
		TextView downloadButton = new TextView(store);

		store.onDownloadComicClick(store, comic, downloadButton);
		assertEquals(store.getString(R.string.downloading), downloadButton.getText().toString());
		// Pausing first means the store is not in front when the download completes, which is what
		// makes the completion post a notification below.
		controller.pause();
		// The download id is looked up by the Long key 101L, and true makes the download succeed.
		completeDownload(context, ComicContentDownloadsQueueManager.getDownloadsMap(context).get(101L), true);

		assertTrue(new JsonFilesystemComicsDatabase(context).isOnMyDeviceComic(comic));
		assertTrue(StoreActivity.inMemoryComicsDatabase.getInMemoryOnMyDeviceComics().contains(comic));
		assertFalse(ComicContentDownloadsQueueManager.isComicContentInDownloadsQueue(context, 101));
		// After unpacking, the zip is deleted and the comic is off the queue.
		assertFalse(new File(sdRoot, "vsbs_dta/zips/101.zip").exists());

		// The store is not in front: the bar notification opens the reader on the comic.
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification may be posted after completion, so the test waits for exactly one.
		waitUntil(() -> notifications.getActiveNotifications().length == 1);
		Notification notification = notifications.getActiveNotifications()[0].getNotification();
		// The intent the notification's PendingIntent would start.
		Intent readerIntent = shadowOf(notification.contentIntent).getSavedIntent();
		StoreReaderActivity reader = Robolectric.buildActivity(StoreReaderActivity.class, readerIntent).setup().get();
		// The reader accepts that intent and does not finish itself.
		assertFalse(reader.isFinishing());

		// The store's read button opens it the same way.
		controller.resume();
		store.onReadComicClick(comic);
		Intent readIntent = shadowOf(store).getNextStartedActivity();
		// Both ways must name the same activity, the same comic and the same data directory.
		assertEquals(readerIntent.getComponent(), readIntent.getComponent());
		assertEquals(101, readIntent.getLongExtra("COMIC_TO_READ_ID", 0));
		assertEquals(readerIntent.getStringExtra("COMICS_APP_DATA_DIRECTORY"), readIntent.getStringExtra("COMICS_APP_DATA_DIRECTORY"));
	}

	@Test
	public void removingAComicFromTheDeviceLeavesItOnTheCloud() throws Exception {
		// Builds the state a download leaves without downloading anything: comic 101 in both lists
		// and a manifest under its directory.
		Comic comic = new Comic(101L);
		JsonFilesystemComicsDatabase comics = new JsonFilesystemComicsDatabase(context);
		comics.persistOnCloudComicList(new ArrayList<>(List.of(comic)));
		comics.persistOnMyDeviceComicList(new ArrayList<>(List.of(comic)));
		File manifest = new File(sdRoot, "vsbs_dta/comics/101/data/manifest.xml");
		manifest.getParentFile().mkdirs();
		// createNewFile returns true only when the file did not exist, so no earlier test left it
		// behind.
		assertTrue(manifest.createNewFile());
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();

		store.onRemoveComicFromDevice(comic);

		// The comic's whole directory is gone, not only its files.
		assertFalse(new File(sdRoot, "vsbs_dta/comics/101").exists());
		assertFalse(comics.isOnMyDeviceComic(comic));
		assertTrue(comics.isOnCloudComic(comic));
		// The store loaded its in-memory list from these files, and removal empties it too.
		assertTrue(StoreActivity.inMemoryComicsDatabase.getInMemoryOnMyDeviceComics().isEmpty());
		Intent deleted = lastBroadcast("co.ralbedex.reader.bcast.comic.ON_COMIC_DELETED");
		assertEquals(101, deleted.getLongExtra("DELETED_COMIC_ID", 0));
	}

	@Test
	public void aFailedDownloadFreesTheQueue() throws Exception {
		Comic comic = new Comic(101L);
		// The manager is used directly, without the store, with zips going to vsbs_dta/zips.
		ComicContentDownloadManager manager = new ComicContentDownloadManager(context,
				new ComicZipUrlRemoteRepositoryBuilder(101, "token"), "vsbs_dta/zips");
		ShadowDownloadManager downloads = shadowOf(downloadManager);

		manager.startDownloadComic(comic);
		// A second call while 101 is queued makes no new request and shows a toast instead.
		manager.startDownloadComic(comic);
		assertEquals(1, downloads.getRequestCount());
		assertEquals(context.getString(R.string.comic_already_in_download_error_message), ShadowToast.getTextOfLatestToast());

		// false fails the download. The queue entry is dropped, and no completion broadcast is
		// sent.
		completeDownload(context, ComicContentDownloadsQueueManager.getDownloadsMap(context).get(101L), false);
		assertFalse(ComicContentDownloadsQueueManager.isComicContentInDownloadsQueue(context, 101));
		assertEquals(null, lastBroadcast("co.ralbedex.sdk.api.download.ON_COMIC_DOWNLOADED_COMPLETE"));

		// A failure whose broadcast was missed is found when the comic is asked for again.
		manager.startDownloadComic(comic);
		// The download id of the second request.
		long second = ComicContentDownloadsQueueManager.getDownloadsMap(context).get(101L);
		// The request is marked failed, but no broadcast is sent for it.
		shadowOf(downloads.getRequest(second)).setStatus(DownloadManager.STATUS_FAILED);
		// Finding the failed status, the manager requests again instead of refusing, which makes
		// three requests in all.
		manager.startDownloadComic(comic);
		assertEquals(3, downloads.getRequestCount());
	}

	@Test
	public void aDownloadOutsideTheQueueIsIgnored() throws Exception {
		// Comic 101 is queued under download id 7, which matches none of the manager's requests.
		ComicContentDownloadsQueueManager.put(context, 7, 101);
		// A download the app never queued, finished successfully.
		long foreign = downloadManager.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://comicsapp.example/other.zip")));
		shadowOf(shadowOf(downloadManager).getRequest(foreign)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

		sendDownloadComplete(context, foreign);

		assertEquals(null, lastBroadcast("co.ralbedex.sdk.api.download.ON_COMIC_DOWNLOADED_COMPLETE"));
		// The entry for 101 is untouched.
		assertEquals(Long.valueOf(7), ComicContentDownloadsQueueManager.getDownloadsMap(context).get(101L));
	}

	@Test
	public void aComicOutsideTheCloudListIsNotUnpacked() throws Exception {
		// The cloud list holds only 101.
		new JsonFilesystemComicsDatabase(context).persistOnCloudComicList(new ArrayList<>(List.of(new Comic(101L))));
		new ComicContentDownloadManager(context, new ComicZipUrlRemoteRepositoryBuilder(999, "token"), "vsbs_dta/zips")
				.startDownloadComic(new Comic(999L));
		// 999 is queued even though it is not in the cloud list.
		long downloadId = ComicContentDownloadsQueueManager.getDownloadsMap(context).get(999L);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloadManager).getRequest(downloadId));
		// The download's content is written by hand where the request saves it: a zip with one
		// entry under 999/.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(request.getDestination().getPath()))) {
			out.putNextEntry(new ZipEntry("999/manifest.xml"));
			out.write("<xml/>".getBytes());
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

		sendDownloadComplete(context, downloadId);

		// Completion is still broadcast for 999, but nothing is unpacked, listed on the device, or
		// announced as ready.
		assertNotNull(lastBroadcast("co.ralbedex.sdk.api.download.ON_COMIC_DOWNLOADED_COMPLETE"));
		assertFalse(new File(sdRoot, "vsbs_dta/comics/999").exists());
		assertEquals(0, new JsonFilesystemComicsDatabase(context).sizeOnMyDeviceComicList());
		assertEquals(null, lastBroadcast("co.ralbedex.sdk.api.download.ON_COMIC_READY_TO_READ"));
	}

	/** Signs the reader in, with the cloud library the server gives. */
	private ArrayList<Comic> signIn() throws Exception {
		// Waits.signIn returns a token, and the private URL for onCloudComics is built from it.
		JsonRpcClient onCloud = new JsonRpcClient(WebServiceRemoteURL.getPrivateURL(Waits.signIn(context)), "onCloudComics");
		ArrayList<Comic> cloud = new JsonComicListParser().parseJson(onCloud.executeRequest().getResult().toString());
		// Stored as the cloud list, because a completion only unpacks comics found there (see
		// aComicOutsideTheCloudListIsNotUnpacked).
		new JsonFilesystemComicsDatabase(context).persistOnCloudComicList(cloud);
		return cloud;
	}

	/**
	 * Scans every broadcast sent so far, in order, and keeps the last with the action, or returns
	 * null if there was none. Each test has a new application, so broadcasts from earlier tests
	 * are not seen.
	 */
	private Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}
}
