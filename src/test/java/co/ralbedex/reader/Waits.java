package co.ralbedex.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;

import co.ralbedex.sdk.store.models.Comic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: waiting for the app's background work and the main thread's, and reading what it showed. */
public final class Waits {

	private Waits() {
	}

	/** Runs the main thread's work while other threads (the server, downloads) answer, until done. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for the AsyncTasks started so far and runs what they post to the main thread, some rounds. */
	public static void settle(int rounds) throws InterruptedException {
		for (int round = 0; round < rounds; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The message of the alert shown last, or null when none was. */
	public static String latestAlertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	public static List<Long> ids(List<Comic> comics) {
		List<Long> ids = new ArrayList<>();
		for (Comic comic : comics) {
			ids.add(comic.getId());
		}
		return ids;
	}
}
