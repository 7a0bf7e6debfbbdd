/*
 * Helpers for tests that pump Robolectric's paused main looper while real background threads and
 * the local store server work. They also give quick access to state the tests need: the last
 * alert's text, comic ids, a signed-in reader account and a finished download. The waiting helpers
 * assert on timeout, so a hung wait fails the calling test instead of blocking it.
 */
package co.ralbedex.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import co.ralbedex.reader.account.AccountUtils;
import co.ralbedex.sdk.store.models.Comic;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import stubserver.StoreServer;

/**
 * What the tests share: waiting for the app's background work and the main thread's, reading what it
 * showed, the seeded reader's sign-in and the system's part of a download.
 */
public final class Waits {

	/**
	 * The seeded reader's account name, used for the device account and for the server token
	 * alike.
	 */
	public static final String READER = "reader@comicsapp.example";

	private Waits() {
	}

	/** Runs the main thread's work while other threads (the server, downloads) answer, until done. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// A 20 s real-time deadline; each loop idles the main looper, then sleeps 10 ms so other
		// threads can post results.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			// done is tested before the deadline, so work that finishes just as time runs out
			// still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for the AsyncTasks started so far and runs what they post to the main thread, some rounds. */
	public static void settle(int rounds) throws InterruptedException {
		for (int round = 0; round < rounds; round++) {
			CountDownLatch done = new CountDownLatch(1);
			// The serial executor runs tasks one at a time in order, so this countdown runs only
			// after every task queued before it has finished.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			// A task still running after 30 s fails the test here.
			assertTrue(done.await(30, TimeUnit.SECONDS));
			// Idling then runs what those tasks posted to the main thread; a further round covers
			// tasks that those callbacks started.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The message of the alert shown last, or null when none was. */
	public static String latestAlertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// A null message becomes the text "null" through String.valueOf.
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	/**
	 * Keeps the list's order, so tests can compare ids in sequence.
	 */
	public static List<Long> ids(List<Comic> comics) {
		List<Long> ids = new ArrayList<>();
		for (Comic comic : comics) {
			ids.add(comic.getId());
		}
		return ids;
	}

	/** Signs the seeded reader in as the sign-in screen leaves it: a device account in use with its token, returned. */
	public static String signIn(Context context) {
		Account account = new Account(READER, "co.ralbedex.reader");
		// Added directly, bypassing the authenticator, with a fixed password and no extras.
		AccountManager.get(context).addAccountExplicitly(account, "pages-42", null);
		// The token comes from the store server, so the server accepts it on later calls.
		String token = StoreServer.newToken(READER);
		// The token type is the account type string.
		AccountManager.get(context).setAuthToken(account, "co.ralbedex.reader", token);
		// Marking the account as in use is the last thing the sign-in screen does.
		AccountUtils.setCurrentAccountInUse(context, READER);
		return token;
	}

	/** The system's part of a download: fetches the request's URI to its destination, or fails it. */
	public static void completeDownload(Context context, long downloadId, boolean succeeds) throws Exception {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// The shadow manager keeps the request enqueued under this id; the outer shadowOf exposes
		// its URI, destination and status.
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloadManager).getRequest(downloadId));
		if (succeeds) {
			// The URI is really fetched, so it has to point at a reachable server such as the
			// running store server.
			try (InputStream in = new URL(request.getUri().toString()).openStream()) {
				// REPLACE_EXISTING overwrites a file left by an earlier attempt.
				Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The status is set before the broadcast, so receivers that query the manager see the
		// final state.
		request.setStatus(succeeds ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
		sendDownloadComplete(context, downloadId);
	}

	public static void sendDownloadComplete(Context context, long downloadId) {
		// Receivers run on the main looper, so idling delivers the broadcast before this returns.
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
