/*
 * Helpers shared by the reader tests. install copies a sample and encrypts its manifest, and open
 * builds the reader's controller with the extras the reader reads. swipe, doubleTap and finishTurn
 * send touch sequences and advance the main looper, so turns and UI changes end before the caller
 * checks them.
 */
package co.ralbedex.sdk.player;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import co.ralbedex.reader.StoreReaderActivity;
import co.ralbedex.sdk.download.encryption.MFE;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Test helper: lays a sample comic of stubs/server/comics out on external storage as a finished
 * download leaves it (unpacked under vsbs_dta/comics/<id>/data, manifest encrypted), starts the
 * reader as the app does, and plays the user's gestures.
 */
final class SampleComics {

	/**
	 * Relative to external storage; install writes under it and open passes it in the intent, so
	 * the reader finds what install wrote.
	 */
	static final String COMICS_DIR = "vsbs_dta/comics";

	static File install(Context context, long comicId) throws Exception {
		Path source = Paths.get("stubs/server/comics", "" + comicId);
		// Files.walk visits each directory before its contents, so directories exist before their
		// files are copied; REPLACE_EXISTING lets a reinstall overwrite.
		Path target = Paths.get(Environment.getExternalStorageDirectory().getAbsolutePath(), COMICS_DIR, comicId + "", "data");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = target.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// The manifest path comes from ConstantsReader, so it points at the copied manifest. That
		// file is encrypted in place and returned for tests that edit it.
		File manifest = new File(ConstantsReader.getManifestFile(context, COMICS_DIR, "" + comicId));
		MFE.encryptManifest(context, manifest);
		return manifest;
	}

	/**
	 * Only builds the controller; callers choose create or setup.
	 */
	static ActivityController<StoreReaderActivity> open(Context context, long comicId) {
		Intent intent = new Intent(context, StoreReaderActivity.class)
				.putExtra(ReaderActivity.intentKeys.COMIC_TO_READ_ID, comicId)
				.putExtra(ReaderActivity.intentKeys.COMICS_APP_DATA_DIRECTORY, COMICS_DIR);
		return Robolectric.buildActivity(StoreReaderActivity.class, intent);
	}

	/** A quick horizontal fling across most of the screen; direction -1 turns forward. */
	static void swipe(ReaderActivity activity, int direction) {
		float width = activity.getResources().getDisplayMetrics().widthPixels;
		// Forward runs from 90% to 10% of the width, e.g. from 972 to 108 on 1080 pixels, within
		// 50 ms, and the two moves give the fling its speed.
		float from = direction < 0 ? width * 0.9f : width * 0.1f;
		float to = direction < 0 ? width * 0.1f : width * 0.9f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, to, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 200, 0));
		// Lets the turn the fling started run to its end before the caller checks the page.
		finishTurn();
	}

	static void doubleTap(ReaderActivity activity) {
		long t = SystemClock.uptimeMillis();
		// Two 50 ms taps at the same point, 150 ms apart, then the looper runs so the double tap
		// is handled.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 100, 200, 0));
		shadowOf(getMainLooper()).idle();
	}

	/** Lets a started page turn animation run to its end. */
	static void finishTurn() {
		// Advances the main looper's clock by one second, running every message due within it.
		shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
	}

	private SampleComics() {
	}
}
