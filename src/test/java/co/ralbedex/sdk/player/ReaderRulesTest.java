/*
 * Checks the rules under the reader, mostly straight through ComicManifestCompositeDao and MFE,
 * and through StoreReaderActivity for the bookmark. The sample comics are installed by
 * SampleComics with an encrypted manifest, and background tasks run inline. Tests overwrite that
 * manifest to cover plain, truncated and language-less versions.
 */
package co.ralbedex.sdk.player;

import android.app.Application;
import android.widget.ImageView;

import co.ralbedex.reader.StoreReaderActivity;
import co.ralbedex.sdk.R;
import co.ralbedex.sdk.download.encryption.MFE;
import co.ralbedex.sdk.player.manifest.composite.ComicManifestCompositeDao;
import co.ralbedex.sdk.player.manifest.lang.DefaultLanguageNotFoundException;
import co.ralbedex.sdk.player.models.Balloon;
import co.ralbedex.sdk.player.models.Comic;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static co.ralbedex.sdk.player.SampleComics.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the reader rests on: which language's values a page gets, where a bookmark
 * reopens the comic, the manifest's encryption on disk, and a manifest the reader cannot use.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void runBackgroundTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void aLanguageTakesItsOwnValuesAndTheDefaultOnesForWhatItLacks() throws Exception {
		install(app, 101);
		ComicManifestCompositeDao dao = new ComicManifestCompositeDao(app, COMICS_DIR);

		// Italian values replace the defaults where given: page 1's background and its first
		// balloon's file, position and 1.5 growth ratio. Page 2's balloon keeps the default file
		// and DEFAULT_ZOOM_GROWTH_RATIO.
		Comic italian = dao.fromManifest(101, "it").getComic();
		assertEquals("p1_it.jpg", italian.getPages().get(1).getBackground());
		Balloon balloon = italian.getPages().get(1).getBalloons().get(0);
		assertEquals("b1_it.png", balloon.getSrc());
		assertEquals(140f, balloon.getX(), 0);
		assertEquals(120f, balloon.getY(), 0);
		assertEquals(1.5f, balloon.getZoomGrowthRatio(), 0.001);
		assertEquals("b2.png", italian.getPages().get(2).getBalloons().get(0).getSrc());
		assertEquals(Balloon.DEFAULT_ZOOM_GROWTH_RATIO, italian.getPages().get(2).getBalloons().get(0).getZoomGrowthRatio(), 0);

		// An unknown language falls back to the default, en, with page 1's default background and
		// a balloon x of 100.
		ComicManifestCompositeDao.ComicManifestInfo unknown = dao.fromManifest(101, "fr");
		assertEquals("en", unknown.getDefaultLanguage().getId());
		assertEquals("p1.jpg", unknown.getComic().getPages().get(1).getBackground());
		assertEquals(100f, unknown.getComic().getPages().get(1).getBalloons().get(0).getX(), 0);
	}

	@Test
	public void theBookmarkIconFollowsThePageAndRemovingTheBookmarkReopensAtTheFirstPage() throws Exception {
		install(app, 101);
		StoreReaderActivity reader = open(app, 101).setup().get();
		ImageView bookmark = reader.findViewById(R.id.reader_add_bookmark_imageview);
		swipe(reader, -1);
		doubleTap(reader);
		bookmark.performClick();
		// The second double tap hides the controls again before the swipes.
		doubleTap(reader);
		swipe(reader, 1);
		// The icon follows the page: plain on index 1, bookmarked again back on index 2.
		assertEquals(R.drawable.reader_add_bookmark_icon, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
		swipe(reader, -1);
		assertEquals(R.drawable.reader_bookmarked_icon, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
		doubleTap(reader);
		bookmark.performClick();
		assertEquals(R.drawable.reader_add_bookmark_icon, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
		// With the bookmark removed, a new reader opens at index 1, the first page.
		assertEquals(1, open(app, 101).setup().get().getCurrentPageIndex());
	}

	@Test
	public void anEncryptedManifestIsReadBackAndAPlainOneStillOpens() throws Exception {
		File manifest = install(app, 101);
		// The stub path is relative to the working directory of the test run.
		byte[] plain = Files.readAllBytes(Paths.get("stubs/server/comics/101/manifest.xml"));
		byte[] encrypted = Files.readAllBytes(manifest.toPath());
		// Read as ISO-8859-1 so that every byte maps to a char, the installed manifest no longer
		// contains the title, so it is encrypted.
		assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("Sample animated comic"));
		MFE.encryptManifest(app, manifest);
		// Encrypting an already encrypted manifest leaves its bytes unchanged, and decrypting
		// gives back the plain source.
		assertArrayEquals(encrypted, Files.readAllBytes(manifest.toPath()));
		assertEquals(new String(plain, StandardCharsets.UTF_8), MFE.getDecryptedManifestContent(app, manifest));
		assertEquals(4, new ComicManifestCompositeDao(app, COMICS_DIR).fromManifest(101, null).getComic().getPages().size());

		// Rewritten as plain XML, the manifest makes decryption throw, yet the DAO still reads its
		// title.
		Files.write(manifest.toPath(), plain);
		try {
			MFE.getDecryptedManifestContent(app, manifest);
			fail("a plain manifest is not decrypted");
		} catch (Exception expected) {
		}
		assertEquals("Sample animated comic #1", new ComicManifestCompositeDao(app, COMICS_DIR).fromManifest(101, null).getComic().getTitle());
	}

	@Test
	public void aMissingManifestOrOneWithoutDefaultLanguageIsRefused() throws Exception {
		ComicManifestCompositeDao dao = new ComicManifestCompositeDao(app, COMICS_DIR);
		try {
			// No comic 7 is installed, so the manifest lookup throws FileNotFoundException.
			dao.fromManifest(7, null);
			fail();
		} catch (java.io.FileNotFoundException expected) {
		}
		File manifest = install(app, 201);
		// Removing every default marker leaves the comic with no default language, which the DAO
		// refuses; the file is written plain, which the DAO reads as shown above.
		String noDefault = new String(Files.readAllBytes(Paths.get("stubs/server/comics/201/manifest.xml")), StandardCharsets.UTF_8)
				.replace("default=\"true\"", "");
		Files.write(manifest.toPath(), noDefault.getBytes(StandardCharsets.UTF_8));
		try {
			dao.fromManifest(201, null);
			fail();
		} catch (DefaultLanguageNotFoundException expected) {
		}
	}
}
