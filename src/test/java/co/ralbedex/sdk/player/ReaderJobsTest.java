/*
 * Exercises what a user does in the reader under Robolectric. Each test installs a sample comic
 * with SampleComics.install, builds StoreReaderActivity with open, and plays swipes, double taps,
 * clicks or a pinch. It then checks the page index, the page view, the controls, the bookmark and
 * language icons, or the state of the media player. AsyncTasks run inline on the calling thread,
 * and page-turn animations are moved forward by idling the main looper through finishTurn.
 * Reopening a comic within the same test picks up what the earlier activity left behind, such as
 * its bookmark.
 */
package co.ralbedex.sdk.player;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import co.ralbedex.reader.StoreReaderActivity;
import co.ralbedex.sdk.R;
import co.ralbedex.sdk.player.render.cpage.impl.anim.balloons.BalloonView;
import co.ralbedex.sdk.player.render.cpage.impl.anim.pages.PageVideoBackgroundSurfaceTextureListener;
import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayout;
import co.ralbedex.sdk.player.render.cpage.impl.statics.page.TouchImageView;

import com.i18nutils.countrypicker.CountryPicker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static android.os.Looper.getMainLooper;
import static co.ralbedex.sdk.player.SampleComics.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does in the reader, each on a sample comic laid out as a download leaves it and opened as the app
 * opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void runBackgroundTasksInline() {
		// Replaces the paused AsyncTask shadow's executor with one that runs each task inline when
		// it is executed; this must happen before a test builds an activity and submits work.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** In real pixels, on a tall portrait phone: the page is drawn, and the controls fit the screen. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h800dp-xxhdpi")
	public void readsTurnsPagesAndNavigatesWithControlsAndGallery() throws Exception {
		install(app, 101);
		ActivityController<StoreReaderActivity> controller = open(app, 101).setup();
		StoreReaderActivity reader = controller.get();
		// The reader opens at index 1, and each page view's id follows its index: 100001 at index
		// 1, 100002 at index 2.
		assertEquals(1, reader.getCurrentPageIndex());
		assertEquals(100001, reader.getCurrentComicPageView().getId());

		// swipe -1 turns forward one page, and +1 turns back.
		swipe(reader, -1);
		assertEquals(2, reader.getCurrentPageIndex());
		assertEquals(100002, reader.getCurrentComicPageView().getId());
		swipe(reader, 1);
		assertEquals(1, reader.getCurrentPageIndex());

		View controls = reader.findViewById(R.id.reader_back_imageview);
		View gallery = reader.findViewById(R.id.navigation_gallery_view);
		// The controls start hidden; a double tap shows both them and the thumbnail gallery.
		assertFalse(controls.isShown());
		doubleTap(reader);
		assertTrue(controls.isShown());
		assertTrue(gallery.isShown());
		View share = reader.findViewById(R.id.reader_share_imageview);
		// On this w360dp xxhdpi screen, the share control's right edge must not pass the decor
		// view's width, so the control row fits.
		assertTrue(share.getRight() <= reader.getWindow().getDecorView().getWidth());

		// The gallery's first child holds one thumbnail per page, four here. Clicking child 3
		// turns to index 3 and hides the controls again.
		ViewGroup thumbnails = (ViewGroup) ((ViewGroup) gallery).getChildAt(0);
		assertEquals(4, thumbnails.getChildCount());
		thumbnails.getChildAt(3).performClick();
		finishTurn();
		assertEquals(3, reader.getCurrentPageIndex());
		assertFalse(controls.isShown());

		// Each double tap toggles the controls. The last one shows them so the back control can be
		// clicked, which finishes the activity.
		doubleTap(reader);
		assertTrue(controls.isShown());
		doubleTap(reader);
		assertFalse(controls.isShown());
		doubleTap(reader);
		controls.performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void bookmarksChangesLanguageAndShares() throws Exception {
		install(app, 101);
		ActivityController<StoreReaderActivity> controller = open(app, 101).setup();
		StoreReaderActivity reader = controller.get();
		// Bookmarks index 2, then tears the activity down fully, so the reopened reader must open
		// at index 2 from what the first one left.
		swipe(reader, -1);
		doubleTap(reader);
		ImageView bookmark = reader.findViewById(R.id.reader_add_bookmark_imageview);
		bookmark.performClick();
		assertEquals(R.drawable.reader_bookmarked_icon, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
		controller.pause().stop().destroy();

		controller = open(app, 101).setup();
		reader = controller.get();
		assertEquals(2, reader.getCurrentPageIndex());
		swipe(reader, 1);
		doubleTap(reader);

		// The default language shows the US flag. The picker lists two languages, and position 1
		// selects Italian.
		ImageView flag = reader.findViewById(R.id.reader_language_imageview);
		assertEquals(R.drawable.flag_us, shadowOf(flag.getDrawable()).getCreatedFromResId());
		flag.performClick();
		// The picker is shown through the fragment manager, so the main looper has to run before
		// it can be found by its tag.
		shadowOf(getMainLooper()).idle();
		CountryPicker picker = (CountryPicker) reader.getSupportFragmentManager().findFragmentByTag(CountryPicker.TAG);
		ListView countries = (ListView) picker.getView();
		assertEquals(2, countries.getCount());
		countries.performItemClick(null, 1, 1);
		// After the change ends, the comic is back at index 1 with the Italian background and
		// balloon files.
		finishTurn();
		assertEquals("it", reader.getComicLanguage().getId());
		assertEquals(R.drawable.flag_it, shadowOf(flag.getDrawable()).getCreatedFromResId());
		assertEquals(1, reader.getCurrentPageIndex());
		assertEquals("p1_it.jpg", reader.getCurrentComicPageView().getComicPage().getBackground());
		assertEquals("b1_it.png", firstBalloon(reader.getCurrentComicPageView()).getBalloon().getSrc());

		reader.findViewById(R.id.reader_share_imageview).performClick();
		// The started intent wraps the share intent in EXTRA_INTENT. Its text quotes the title and
		// ends with the comic's share URL.
		Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("\"Sample animated comic 1\""));
		assertTrue(text, text.endsWith(co.ralbedex.sdk.store.models.Comic.getComicShareURL("101")));
	}

	@Test
	public void zoomsBalloonsAndPlaysVideoOfAnAnimatedComic() throws Exception {
		install(app, 101);
		StoreReaderActivity reader = open(app, 101).setup().get();
		BalloonView balloon = firstBalloon(reader.getCurrentComicPageView());
		// A click grows the balloon's width by 1.5, truncated to int (200 becomes 300, 150 becomes
		// 225); a second click restores the exact width.
		int width = balloon.getLayoutParams().width;
		balloon.performClick();
		assertTrue(balloon.isZoomed());
		assertEquals((int) (width * 1.5f), balloon.getLayoutParams().width);
		balloon.performClick();
		assertFalse(balloon.isZoomed());
		assertEquals(width, balloon.getLayoutParams().width);

		// The page creates its MediaPlayer internally, so the shadow's create listener captures
		// it; the one-element array lets the lambda write it.
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
		String video = new File(ConstantsReader.getManifestFile(app, COMICS_DIR, "101")).getParent() + "/backgrounds/p3.mp4";
		// Registers media info for the video's data source, 1000 ms long with no preparation
		// delay, so the shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		swipe(reader, -1);
		swipe(reader, -1);
		ComicPageContainerLayout page = reader.getCurrentComicPageView();
		assertEquals("p3.mp4", page.getComicPage().getBackground());
		// Index 3 has a video background, and its balloons stay hidden until a video frame
		// arrives, signalled below by onSurfaceTextureUpdated.
		assertEquals(View.GONE, firstBalloon(page).getVisibility());
		// The page's first child is the TextureView. The test calls its surface listener by hand
		// with a SurfaceTexture it creates itself.
		TextureView texture = (TextureView) page.getChildAt(0);
		PageVideoBackgroundSurfaceTextureListener listener = (PageVideoBackgroundSurfaceTextureListener) texture.getSurfaceTextureListener();
		SurfaceTexture surface = new SurfaceTexture(0);
		listener.onSurfaceTextureAvailable(surface, 320, 426);
		// Once a surface is available, the player is started and set to loop.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		assertTrue(player[0].isLooping());
		listener.onSurfaceTextureUpdated(surface);
		assertEquals(View.VISIBLE, firstBalloon(page).getVisibility());
		listener.onSurfaceTextureDestroyed(surface);
	}

	@Test
	public void zoomsAStaticPageByPinchAndTurnsToAPageInItsOwnOrientation() throws Exception {
		install(app, 201);
		StoreReaderActivity reader = open(app, 201).setup().get();
		// Sample 201 asks for portrait on its first page and landscape on its second; the
		// requested orientation changes as the page turns.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
		TouchImageView page = (TouchImageView) reader.getCurrentComicPageView().getChildAt(0);
		// Gives the image view a 300 by 400 size before the fitted scale is read.
		page.layout(0, 0, 300, 400);
		float fitted = scaleOf(page);
		// The fingers spread from 200 to 500 apart, 2.5 times; the test only requires more than
		// 1.5 times the fitted scale.
		pinch(page, 200, 500);
		assertTrue(scaleOf(page) > fitted * 1.5f);

		swipe(reader, -1);
		assertEquals(2, reader.getCurrentPageIndex());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
	}

	/** A page whose image is missing from the download is not turned to, and the reader still turns. */
	@Test
	public void aPageWithoutItsImageStaysUnturnedAndOthersStillTurn() throws Exception {
		File manifest = install(app, 201);
		// With page 2's background deleted, a forward swipe stays at index 1, while a back swipe
		// still reaches index 0.
		new File(manifest.getParent(), "backgrounds/p2.jpg").delete();
		StoreReaderActivity reader = open(app, 201).setup().get();
		swipe(reader, -1);
		assertEquals(1, reader.getCurrentPageIndex());
		swipe(reader, 1);
		assertEquals(0, reader.getCurrentPageIndex());
	}

	@Test
	public void aBrokenManifestShowsItsErrorAndClosesTheReader() throws Exception {
		File manifest = install(app, 101);
		// Overwrites the manifest with cut-off plain XML, so parsing it fails.
		Files.write(manifest.toPath(), "<xml><comic id=\"101\"".getBytes(StandardCharsets.UTF_8));
		// Only create runs: the error toast and finishing already follow from it, and the activity
		// is then destroyed directly.
		ActivityController<StoreReaderActivity> controller = open(app, 101).create();
		assertEquals("An error occurred while parse manifest data", ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
		controller.destroy();
	}

	/**
	 * Returns the first BalloonView among the page's direct children and fails the test if there
	 * is none.
	 */
	private static BalloonView firstBalloon(ViewGroup page) {
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof BalloonView) {
				return (BalloonView) page.getChildAt(i);
			}
		}
		throw new AssertionError("no balloon on " + page);
	}

	/**
	 * Reads the horizontal scale of the image matrix; MSCALE_X is index 0 of its nine values.
	 */
	private static float scaleOf(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers moving apart from the given distance to the larger one. */
	private static void pinch(View view, float fromDistance, float toDistance) {
		// All events share down time t. The first finger goes down, the second joins as pointer
		// index 1, five moves spread them, then pointer 1 lifts and finally pointer 0.
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		view.dispatchTouchEvent(pointers(t, t, MotionEvent.ACTION_DOWN, 1, properties, fromDistance));
		view.dispatchTouchEvent(pointers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, fromDistance));
		for (int step = 1; step <= 5; step++) {
			// Linear spread: from 200 to 500, step 1 gives 260 and step 5 gives 500.
			float distance = fromDistance + (toDistance - fromDistance) * step / 5;
			view.dispatchTouchEvent(pointers(t, t + 10 + step * 20, MotionEvent.ACTION_MOVE, 2, properties, distance));
		}
		view.dispatchTouchEvent(pointers(t, t + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, toDistance));
		view.dispatchTouchEvent(pointers(t, t + 140, MotionEvent.ACTION_UP, 1, properties, toDistance));
	}

	private static MotionEvent pointers(long downTime, long time, int action, int count, MotionEvent.PointerProperties[] properties, float distance) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers sit symmetric about x 150 at y 200, half the distance each side, so a
			// distance of 200 puts them at 50 and 250; single-pointer events place only the first
			// finger.
			coords[i].x = 150 + (i == 0 ? -distance : distance) / 2;
			coords[i].y = 200;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// metaState and buttonState are 0, x and y precision are 1, and deviceId, edgeFlags,
		// source and flags are 0.
		return MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
