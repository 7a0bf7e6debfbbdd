/*
 * Drives the store screens from a launched StoreActivity. Each screen is found as the fragment in
 * store_content_container, and the tests wait for its lists and texts to fill from the stub
 * server. shown() remembers the fragment it last returned and waits for a different one, so it
 * must be called once per screen change, or the next call waits for a change that already
 * happened. waitFor is the only way time passes: it runs the main looper in steps and sleeps so
 * background calls can answer. Data written by signIn and onDevice comes before startStore,
 * because the store loads its lists when it is created after the static is cleared.
 */
package co.ralbedex.reader.frag;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.VideoView;

import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.StoreReaderActivity;
import co.ralbedex.reader.account.AccountUtils;
import co.ralbedex.reader.account.RalbedexAuthenticatorActivity;
import co.ralbedex.reader.account.SystemAccountManager;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.reader.ui.utils.TypeFaceUtils;
import co.ralbedex.sdk.download.ComicContentDownloadsQueueManager;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.comic.GsonComicParser;

import com.cylenix.io.InternalFileManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StoreServer;

import static android.os.Looper.getMainLooper;
import static co.ralbedex.reader.Waits.READER;
import static co.ralbedex.reader.Waits.completeDownload;
import static co.ralbedex.reader.Waits.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does in the store, each from the launcher (StoreActivity) against the started store server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp") // tall enough to lay out every row
public class StoreScreensTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class, and every screen here loads its data from it.
		StoreServer.start();
	}

	/**
	 * The type used to set tokens and count accounts through AccountManager.
	 */
	private static final String ACCOUNT_TYPE = "co.ralbedex.reader";

	/**
	 * Kept so a test can pause and resume the same store activity.
	 */
	private ActivityController<StoreActivity> controller;

	private StoreActivity activity;

	/**
	 * Built once per test by menu(), so the search action view found in it is the same on every
	 * search.
	 */
	private Menu menu;

	/**
	 * The fragment shown() returned last. It is null at the start of each test, so the first call
	 * accepts any fragment of the asked class.
	 */
	private Fragment lastShown;

	@Before
	public void freshStore() {
		// The in-memory comics lists are loaded again from this test's own files.
		StoreActivity.inMemoryComicsDatabase = null;
	}

	/** The launcher shows the home with its highlights and four lists. */
	@Test
	public void startShowsTheHome() {
		HomeStoreFragment home = startStore();
		assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
		assertNotNull(TypeFaceUtils.getTypeFace(2));
		// The store sets staticComic while it loads the home.
		assertNotNull(StoreActivity.staticComic);
		for (int section : new int[]{R.id.store_homestore_news_container, R.id.store_homestore_freecomics_container,
				R.id.store_homestore_static_container, R.id.store_homestore_allseries_container}) {
			RecyclerView list = home.getView().findViewById(section).findViewById(R.id.store_homestore_recycler_view_container);
			if (list.getAdapter().getItemCount() == 0) {
				// The message names the empty section's resource, so a failure points at the list
				// that stayed empty.
				fail("empty home section " + home.getResources().getResourceEntryName(section));
			}
		}
		// The highlights pager holds the shown banner and two on each side: the first leaves it once out of reach.
		ViewPager highlights = home.getView().findViewById(R.id.store_homestore_highlights_view_pager);
		assertEquals(3, highlights.getChildCount());
		// false moves without smooth scrolling, so the pager lays its pages out at once.
		highlights.setCurrentItem(3, false);
		assertEquals(3, highlights.getChildCount());
	}

	/** "See all" opens the pseudo-genre lists and all series; FREE and all series by title, NEW as sent. */
	@Test
	public void seeAllOpensTheLists() {
		seeAll(startStore(), R.id.store_homestore_news_container);
		// The NEW list keeps the server's order, and only the first four rows are compared.
		assertEquals(Arrays.asList("Moon Garden #3", "Star Pilots #3", "Harbor Tales #3", "Moon Garden #2"),
				titles(rows(shown(FakeGenreDetailFragment.class).getView(), R.id.comic_detail_list, 4)));
		// The page's title is the list's name.
		assertEquals("new", activity.getTitle().toString());

		// back() returns to the home and waits for it to load again before the next "see all".
		seeAll(back(), R.id.store_homestore_freecomics_container);
		assertEquals(Arrays.asList("Harbor Tales #1", "Harbor Tales #2", "Moon Garden #1", "Star Pilots #1"),
				titles(rows(shown(FakeGenreDetailFragment.class).getView(), R.id.comic_detail_list, 4)));

		seeAll(back(), R.id.store_homestore_allseries_container);
		assertEquals(Arrays.asList("Harbor Tales", "Moon Garden", "Star Pilots"),
				titles(rows(shown(AllSeriesFragment.class).getView(), R.id.comic_detail_list, 3)));
	}

	/** The menu's genres and publishers grids, each banner opening its series. */
	@Test
	public void genresAndPublishersFromTheMenu() {
		startStore();
		shadowOf(activity).clickMenuItem(R.id.action_genres);
		// The first genre banner.
		rows(shown(GenresListFragment.class).getView(), R.id.genres_list_recycler_view, 2).getChildAt(0).performClick();
		// A genre's series are in a different list id from the "see all" pages.
		assertEquals(Arrays.asList("Harbor Tales"), titles(rows(shown(GenreDetailFragment.class).getView(), R.id.genre_detail_comiclist_linear_container2, 1)));
		assertEquals("Adventure", activity.getTitle().toString());

		// Reopened within the cache's minute, the publishers keep their order: the same banner opens the same series.
		for (int visit = 0; visit < 2; visit++) {
			shadowOf(activity).clickMenuItem(R.id.action_publishers);
			// Each visit must show a new PublishersListFragment, because shown() only accepts a
			// fragment other than the last it returned.
			rows(shown(PublishersListFragment.class).getView(), R.id.publishers_list_recycler_view, 2).getChildAt(1).performClick();
			assertEquals(Arrays.asList("Star Pilots"), titles(rows(shown(PublisherDetailFragment.class).getView(), R.id.genre_detail_comiclist_linear_container2, 1)));
		}
	}

	/**
	 * A series row opens the series (issues by number), a cover the issue with its share
	 * action and previews: a jpg opens the image, anything else the video.
	 */
	@Test
	public void seriesThenIssueWithPreviewsAndShare() {
		seeAll(startStore(), R.id.store_homestore_allseries_container);
		// The third series row, Star Pilots, as the list is by title.
		rows(shown(AllSeriesFragment.class).getView(), R.id.comic_detail_list, 3).getChildAt(2).performClick();
		RecyclerView issues = rows(shown(ComicSeriesDetailFragment.class).getView(), R.id.comic_detail_list, 4); // the header and 3 issues
		assertEquals(Arrays.asList("Star Pilots #1", "Star Pilots #2", "Star Pilots #3"), titles(issues));

		// Row 1 is the first issue, because row 0 is the header.
		issues.getChildAt(1).findViewById(R.id.detail_comic_cover).performClick();
		final View issue = shown(ComicIssueFragment.class).getView();
		// The title fills only when the issue's detail arrives from the server.
		waitFor("the issue's detail", () -> "Star Pilots #1".contentEquals(((TextView) issue.findViewById(R.id.detail_comic_title)).getText()));
		assertEquals("Nebula Press", ((TextView) issue.findViewById(R.id.comic_issue_publisher)).getText().toString());
		// A local menu: onPreparePanel shows or hides its items for the issue screen.
		Menu menu = menu();
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(R.id.action_share).isVisible());
		assertFalse(menu.findItem(R.id.action_search).isVisible());
		shadowOf(activity).clickMenuItem(R.id.action_share);
		// Sharing starts a chooser, and the shared intent is inside it as EXTRA_INTENT.
		Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Comic.getComicShareURL("101"), shared.getStringExtra(Intent.EXTRA_TEXT));

		// The first preview opens the image page.
		issue.findViewById(R.id.comic_issue_preview1).performClick();
		shown(ComicPreviewImageFragment.class);
		// Back returns to the issue screen. shown() accepts it because the last fragment it saw
		// was the image page.
		activity.onBackPressed();
		shown(ComicIssueFragment.class).getView().findViewById(R.id.comic_issue_preview2).performClick();
		// A video that the player can't play: the wait dialog closes and the error page takes the preview's place.
		VideoView video = shown(ComicPreviewVideoFragment.class).getView().findViewById(R.id.comic_preview_videoview);
		// The player's error callback is called by hand with an unknown error.
		shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// The error page is tagged with the preview's TAG.
		assertEquals(ComicPreviewVideoFragment.TAG, shown(ErrorFragment.class).getTag());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Two searches in a row each show their own results; none found shows its texts. */
	@Test
	public void searchFromTheActionBar() throws Exception {
		startStore();
		// An answer cached earlier that can't be read is asked of the server again.
		Files.write(new InternalFileManager(activity).getFile("search" + "pilots".hashCode() + ".cser").toPath(), new byte[] {1});
		search("pilots");
		View page = shown(SearchFragment.class).getView();
		assertEquals(Arrays.asList("Star Pilots"), titles(rows(page, R.id.search_series_results, 1)));
		// The whole count of issues found, not only the rows laid out.
		assertEquals(3, ((RecyclerView) page.findViewById(R.id.search_issues_results)).getAdapter().getItemCount());
		// A second search on the same SearchView replaces the first search's results.
		search("harbor");
		assertEquals(Arrays.asList("Harbor Tales"), titles(rows(shown(SearchFragment.class).getView(), R.id.search_series_results, 1)));
		search("nothing like this");
		final View none = shown(SearchFragment.class).getView();
		waitFor("the none-found texts", () -> none.findViewById(R.id.search_series_negative_result).getVisibility() == View.VISIBLE
				&& none.findViewById(R.id.search_issues_negative_result).getVisibility() == View.VISIBLE);
	}

	/** With no connection the home shows the no-connection page under its own tag, with no wait dialog left. */
	@Test
	public void noConnectionPage() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Built directly, not through startStore, which would wait for a home that never loads.
		activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
		assertEquals(HomeStoreFragment.TAG, shown(NoConnectionFragment.class).getTag());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Signed in, the issue screen adds a favourite, the favourites list shows it, and it is removed again. */
	@Test
	public void favouritesFromTheIssueScreen() throws Exception {
		// Signed in before the store starts, so the store finds the account when it is created.
		signIn(RuntimeEnvironment.getApplication());
		final View issue = openNewIssue(startStore());
		issue.findViewById(R.id.detail_comic_add_container).performClick();
		// The label turns to remove only after the server has recorded the favourite.
		waitFor("the remove label", () -> text(issue, R.id.detail_comic_add).equals(activity.getString(R.string.remove)));

		shadowOf(activity).clickMenuItem(R.id.action_favourites);
		// Exactly one favourite: the first NEW comic added above.
		RecyclerView favourites = rows(shown(FakeGenreDetailFragment.class).getView(), R.id.comic_detail_list, 1);
		assertEquals(Arrays.asList("Moon Garden #3"), titles(favourites));
		favourites.getChildAt(0).findViewById(R.id.detail_comic_cover).performClick();
		// issuePage, not shown() alone, because the add label depends on the detail having
		// arrived.
		final View again = issuePage();
		waitFor("the remove label", () -> text(again, R.id.detail_comic_add).equals(activity.getString(R.string.remove)));
		again.findViewById(R.id.detail_comic_add_container).performClick();
		waitFor("the add label", () -> text(again, R.id.detail_comic_add).equals(activity.getString(R.string.add)));
	}

	/** The signed-in user's profile, from the menu; OK on its confirmation removes the account and its cloud library. */
	@Test
	@Config(shadows = SystemAccountManager.class)
	public void profileRemovesTheAccount() throws Exception {
		// This test uses SystemAccountManager, so the removal goes through the authenticator.
		signIn(RuntimeEnvironment.getApplication());
		// A comic on the device, given only by its id.
		onDevice("{\"id\": 101}");
		startStore();
		shadowOf(activity).clickMenuItem(R.id.action_login);
		final View profile = shown(UserViewProfileFragment.class).getView();
		waitFor("the account name", () -> text(profile, R.id.user_profile_view_accountname_value).equals(READER));
		profile.findViewById(R.id.user_profile_view_remove_account_button).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button reads the confirm string.
		assertEquals(activity.getString(R.string.confirm_string), confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The removal finishes off the main thread.
		waitFor("the sign-out", () -> !AccountUtils.isUserLoggedIn(activity));
		assertEquals(0, AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE).length);
		// Removing the account empties the cloud list on disk and in memory.
		assertTrue(new JsonFilesystemComicsDatabase(activity).loadOnCloudComicList().isEmpty());
		assertTrue(StoreActivity.inMemoryComicsDatabase.getInMemoryOnCloudComics().isEmpty());
	}

	/** The cloud library from the menu; pulling it refreshes it from the server, by title; a row downloads. */
	@Test
	public void cloudLibraryRefreshes() throws Exception {
		signIn(RuntimeEnvironment.getApplication());
		startStore();
		shadowOf(activity).clickMenuItem(R.id.action_on_cloud);
		final View page = shown(OnCloudFragment.class).getView();
		// No cloud list was stored before the pull, so the empty text is showing.
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_on_cloud_comics_textview).getVisibility());
		// pull does what the swipe gesture would do.
		pull(page.findViewById(R.id.on_cloud_swipe_refresh));
		RecyclerView library = rows(page, R.id.on_cloud_comics_recycler_view, 2);
		List<String> titles = titles(library);
		assertTrue(titles.containsAll(Arrays.asList("Harbor Tales #1", "Star Pilots #1")));
		List<String> byTitle = new ArrayList<String>(titles);
		Collections.sort(byTitle);
		// The rows must already be in title order.
		assertEquals(byTitle, titles);
		assertEquals(View.GONE, page.findViewById(R.id.no_on_cloud_comics_textview).getVisibility());

		// From a row: its "device" button queues the comic's download.
		library.getChildAt(0).findViewById(R.id.detail_comic_download_container).performClick();
		// Clicking the row's device button queued a download.
		assertTrue(ComicContentDownloadsQueueManager.areThereComicContentDownloadsInQueue(activity));
		// While it downloads, a pull only tells to wait, and the spinner stops.
		SwipeRefreshLayout swipe = page.findViewById(R.id.on_cloud_swipe_refresh);
		pull(swipe);
		assertEquals(activity.getString(R.string.refresh_on_cloud_downloads_queue_not_empty_message),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(swipe.isRefreshing());
	}

	/** The comics on the device, from the menu: read opens the reader, remove takes the row away. */
	@Test
	public void onDeviceListReadsAndRemoves() throws Exception {
		// A comic with title and issue number, on the device and in the cloud list.
		onDevice("{\"id\": 101, \"title\": \"Star Pilots #1\", \"issueNumber\": 1}");
		startStore();
		shadowOf(activity).clickMenuItem(R.id.action_on_my_device);
		View page = shown(OnMyDeviceFragment.class).getView();
		View row = rows(page, R.id.on_my_device_comics_recycler_view, 1).getChildAt(0);
		assertEquals(Arrays.asList("Star Pilots #1"), titles(page.findViewById(R.id.on_my_device_comics_recycler_view)));

		// Read starts the reader activity.
		row.findViewById(R.id.detail_comic_read_container).performClick();
		assertEquals(StoreReaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// In this list, the download container removes the comic from the device.
		row.findViewById(R.id.detail_comic_download_container).performClick();
		final View list = page.findViewById(R.id.on_my_device_comics_recycler_view);
		// With its only row gone, the list hides.
		waitFor("the row removed", () -> list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_on_my_device_comics_textview).getVisibility());

		// Back on the list after a download finished elsewhere: the list shows, the empty text does not.
		controller.pause();
		onDevice("{\"id\": 101, \"title\": \"Star Pilots #1\", \"issueNumber\": 1}");
		// Resuming reloads the list from the files.
		controller.resume();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.no_on_my_device_comics_textview).getVisibility());
	}

	/** Signed out, the menu's sign-in entry, the action bar's login label and the favourites open the sign-in screen. */
	@Test
	@Config(shadows = SystemAccountManager.class)
	public void signInEntryOpensTheSignIn() {
		// No signIn here, so no account exists.
		startStore();
		// Each entry must start the login screen. getNextStartedActivity consumes each intent, so
		// every entry is checked on its own.
		for (Runnable entry : new Runnable[]{() -> shadowOf(activity).clickMenuItem(R.id.action_login),
				() -> activity.getUserLoginTextView().performClick(), () -> shadowOf(activity).clickMenuItem(R.id.action_favourites)}) {
			entry.run();
			assertEquals(RalbedexAuthenticatorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Signed in, with the comic on the device, a rate is sent from the issue screen's rating dialog. */
	@Test
	public void rateAComicOnTheDevice() throws Exception {
		signIn(RuntimeEnvironment.getApplication());
		onDevice("{\"id\": 101, \"title\": \"Star Pilots #1\", \"issueNumber\": 1}");
		startStore();
		shadowOf(activity).clickMenuItem(R.id.action_on_my_device);
		rows(shown(OnMyDeviceFragment.class).getView(), R.id.on_my_device_comics_recycler_view, 1).getChildAt(0)
				.findViewById(R.id.detail_comic_cover).performClick();
		View issue = issuePage();
		// The wait dialog closes on the server's answer: silently on success, with the server's message on a
		// refusal (the token no longer valid).
		for (int refusals = 0; refusals < 2; refusals++) {
			// The container opens the rating dialog.
			issue.findViewById(R.id.detail_comic_ratingBar_container).performClick();
			AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
			RatingBar stars = rating.findViewById(R.id.comic_issue_rating_bar);
			// The listener is called as if the user had picked four stars.
			stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
			rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// After the click, the latest dialog is the wait dialog.
			waitFor("the rate's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
			// No toast on the first pass, and one on the second, after the token was replaced.
			assertEquals(refusals, ShadowToast.shownToastCount());
			// Stores a token the server refuses, for the second pass.
			AccountManager.get(activity).setAuthToken(AccountUtils.getCurrentAccountInUse(activity), ACCOUNT_TYPE, "refused");
		}
	}

	// ---- rules the screens rest on ----

	/** A screen's error page takes that screen's own tag (FAVOURITES with a token the server refuses: a bad response). */
	@Test
	public void errorPageUnderTheScreensOwnTag() {
		signIn(RuntimeEnvironment.getApplication());
		// A token the server refuses, set before the store starts.
		AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(AccountUtils.getCurrentAccountInUse(RuntimeEnvironment.getApplication()), ACCOUNT_TYPE, "refused");
		startStore();
		shadowOf(activity).clickMenuItem(R.id.action_favourites);
		assertEquals(FakeGenreDetailFragment.TAG, shown(ErrorFragment.class).getTag());
	}

	/**
	 * From the issue screen: a free comic's price button gets it and downloads it; then its read
	 * button opens the reader, and filled again on return the screen shows it on the device only.
	 */
	@Test
	public void freeComicFromTheIssueScreenIsDownloadedAndRead() throws Exception {
		signIn(RuntimeEnvironment.getApplication());
		seeAll(startStore(), R.id.store_homestore_freecomics_container);
		// Row 1 of the free list, by title, is Harbor Tales #2.
		rows(shown(FakeGenreDetailFragment.class).getView(), R.id.comic_detail_list, 4).getChildAt(1)
				.findViewById(R.id.detail_comic_cover).performClick();
		final View harborTales2 = issuePage();
		// Harbor Tales #1 from the screen's list of other issues: downloaded, it reads from its row and leaves this issue's buttons.
		otherIssue(harborTales2).findViewById(R.id.detail_comic_price_container).performClick();
		// #1 is comic 201, and its download has been queued.
		waitFor("#1's download", () -> ComicContentDownloadsQueueManager.isComicContentInDownloadsQueue(activity, 201));
		completeDownload(activity, ComicContentDownloadsQueueManager.getDownloadsMap(activity).get(201L), true);
		waitFor("#1's read button", () -> otherIssue(harborTales2).findViewById(R.id.detail_comic_read_container).isEnabled());
		// Only the other row's read button turns on. This issue's own read button stays off,
		// because #2 has not been downloaded yet.
		assertFalse(harborTales2.findViewById(R.id.detail_comic_read_container).isEnabled());
		otherIssue(harborTales2).findViewById(R.id.detail_comic_read_container).performClick();
		assertEquals(201, shadowOf(activity).getNextStartedActivity().getLongExtra("COMIC_TO_READ_ID", 0));

		// #2 is comic 202.
		harborTales2.findViewById(R.id.detail_comic_price_container).performClick();
		waitFor("the download", () -> ComicContentDownloadsQueueManager.isComicContentInDownloadsQueue(activity, 202));
		completeDownload(activity, ComicContentDownloadsQueueManager.getDownloadsMap(activity).get(202L), true);
		waitFor("the read button", () -> harborTales2.findViewById(R.id.detail_comic_read_container).isEnabled());

		// Pausing and resuming fills the screen again from the stored lists.
		controller.pause().resume();
		waitFor("the on-device state", () -> harborTales2.findViewById(R.id.detail_comic_download_container).getVisibility() == View.VISIBLE);
		// On the device, the price button gives way to the remove button.
		assertEquals(View.GONE, harborTales2.findViewById(R.id.detail_comic_price_container).getVisibility());
		harborTales2.findViewById(R.id.detail_comic_read_container).performClick();
		assertEquals(StoreReaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// #1 removed from the device from its row: this issue stays readable.
		otherIssue(harborTales2).findViewById(R.id.detail_comic_download_container).performClick();
		// Removing #1 turns its row's read button off.
		waitFor("#1's read button off", () -> !otherIssue(harborTales2).findViewById(R.id.detail_comic_read_container).isEnabled());
		assertTrue(harborTales2.findViewById(R.id.detail_comic_read_container).isEnabled());
	}

	/** The issue screen's first other issue. */
	private static View otherIssue(View issue) {
		// Waits for at least one row in the other-issues list.
		return rows(issue, R.id.comic_issue_other_issue, 1).getChildAt(0);
	}

	/** On the home, a comic with issue number 0 opens its series, any other its issue screen. */
	@Test
	public void issueNumberZeroOpensASeries() {
		HomeStoreFragment home = startStore();
		// The first all-series cover has issue number 0, so it opens a series.
		cover(home, R.id.store_homestore_allseries_container).performClick();
		shown(ComicSeriesDetailFragment.class);
		// The first NEW cover opens an issue screen.
		cover(back(), R.id.store_homestore_news_container).performClick();
		shown(ComicIssueFragment.class);
	}

	// ---- helpers ----

	private HomeStoreFragment startStore() {
		// setup() creates, starts and resumes the activity, and the controller is kept for pause
		// and resume.
		controller = Robolectric.buildActivity(StoreActivity.class).setup();
		activity = controller.get();
		return loaded(shown(HomeStoreFragment.class));
	}

	private static HomeStoreFragment loaded(final HomeStoreFragment home) {
		// The content container becomes visible once the home's data has arrived.
		waitFor("the home's content", () -> home.getView().findViewById(R.id.store_homestore_content_loaded_container).getVisibility() == View.VISIBLE);
		return home;
	}

	private HomeStoreFragment back() {
		activity.onBackPressed();
		return loaded(shown(HomeStoreFragment.class));
	}

	private void seeAll(HomeStoreFragment home, int section) {
		home.getView().findViewById(section).findViewById(R.id.comic_commons_line_see_all_textview).performClick();
	}

	private void search(String query) {
		// The search action view from the menu that menu() built.
		SearchView searchView = (SearchView) menu().findItem(R.id.action_search).getActionView();
		// true submits the query.
		searchView.setQuery(query, true);
	}

	/** A comic (its stored JSON) in the cloud library and on the device, as a download leaves it. */
	private static void onDevice(String json) throws Exception {
		Comic comic = new GsonComicParser().parseJson(json);
		JsonFilesystemComicsDatabase comics = new JsonFilesystemComicsDatabase(RuntimeEnvironment.getApplication());
		// Mutable lists are handed to persist, with the same comic in both lists.
		comics.persistOnCloudComicList(new ArrayList<Comic>(Arrays.asList(comic)));
		comics.persistOnMyDeviceComicList(new ArrayList<Comic>(Arrays.asList(comic)));
	}

	/** The first comic of the home's NEW list, opened from its "see all" list. */
	private View openNewIssue(HomeStoreFragment home) {
		seeAll(home, R.id.store_homestore_news_container);
		// The first row of the NEW list.
		rows(shown(FakeGenreDetailFragment.class).getView(), R.id.comic_detail_list, 1).getChildAt(0).findViewById(R.id.detail_comic_cover).performClick();
		return issuePage();
	}

	/** The issue screen once its detail has arrived. */
	private View issuePage() {
		final View issue = shown(ComicIssueFragment.class).getView();
		// The publisher text fills only when the detail arrives.
		waitFor("the issue's detail", () -> text(issue, R.id.comic_issue_publisher).length() > 0);
		return issue;
	}

	private static View cover(HomeStoreFragment home, int section) {
		return rows(home.getView().findViewById(section), R.id.store_homestore_recycler_view_container, 1).getChildAt(0)
				.findViewById(R.id.store_homestore_cover_image_view);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The user's pull on the list: the spinner turns and the list's refresh listener runs. */
	private static void pull(SwipeRefreshLayout swipe) throws Exception {
		// The listener is a private field, read by reflection. If the field is renamed, the lookup
		// throws NoSuchFieldException.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// The spinner is turned on first, as the gesture would turn it on.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	/** The activity's options menu. */
	private Menu menu() {
		if (menu == null) {
			menu = new RoboMenu(activity);
			// Filled once through the activity's own onCreateOptionsMenu.
			activity.onCreateOptionsMenu(menu);
		}
		return menu;
	}

	/** The list once it shows at least that many rows. */
	static RecyclerView rows(View page, int listId, final int count) {
		final RecyclerView list = page.findViewById(listId);
		// At least count rows, not exactly count.
		waitFor(count + " rows", () -> list.getChildCount() >= count);
		return list;
	}

	/** The fragment newly shown in the store's container, once it is of the given class and has its view. */
	private <F extends Fragment> F shown(final Class<F> type) {
		// On a timeout, the message names what was showing, the back stack size, and whether the
		// activity was finishing.
		waitFor(type.getSimpleName() + " (showing " + current() + ", back stack " + activity.getFragmentManager().getBackStackEntryCount() + ", finishing " + activity.isFinishing() + ")", () -> current() != lastShown && type.isInstance(current()) && current().getView() != null);
		lastShown = current();
		return type.cast(lastShown);
	}

	private Fragment current() {
		// The fragment now in the store's content container, or null if there is none.
		return activity.getFragmentManager().findFragmentById(R.id.store_content_container);
	}

	/** Runs the main looper (and lets the background calls finish) until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) {
		// Fails after 15 seconds in all.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Advances the main looper 20 ms and runs what is due, then sleeps 10 ms so other
			// threads can post their answers.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The titles of a list's rows (DetailComicAdapter rows). */
	static List<String> titles(RecyclerView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.detail_comic_title);
			// Rows without a title view, such as a header, are skipped.
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}
}
