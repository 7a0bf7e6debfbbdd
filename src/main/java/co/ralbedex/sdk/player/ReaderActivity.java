/*
 * Full-screen comic reader that loads a comic's manifest, shows one page view at a time inside a
 * shared pages container, and turns pages with a slide-and-fade animation started by horizontal
 * flings. The intent supplies the comic id, the data directory and an optional start page.
 * onCreate parses the manifest and builds the render engine, onStart resolves the current Page
 * from currentPageIndex, and onResume asks the orientation provider which orientation that page
 * needs before building its view and the hidden controls and gallery; onPause tears those views
 * down again, so each resume rebuilds them. Two static flags coordinate callbacks: one refuses a
 * new turn while an animation runs, the other tells onConfigurationChanged to rebuild the views
 * after an orientation request. Subclasses hook in through customizeComicDataStructure and
 * afterDrawOrTurnPage.
 */
package co.ralbedex.sdk.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.ralbedex.sdk.R;
import co.ralbedex.sdk.player.bookmark.BookmarksManager;
import co.ralbedex.sdk.player.gallery.NavigationGalleryImageAdapterV2;
import co.ralbedex.sdk.player.i18n.I18n;
import co.ralbedex.sdk.player.manifest.composite.ComicManifestCompositeDao;
import co.ralbedex.sdk.player.models.Comic;
import co.ralbedex.sdk.player.models.Language;
import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.prefs.SharedPrefsManager;
import co.ralbedex.sdk.player.render.cpage.ComicPageRenderEngine;
import co.ralbedex.sdk.player.render.cpage.ComicPageRenderEngineFactory;
import co.ralbedex.sdk.player.render.cpage.ComicRenderContext;
import co.ralbedex.sdk.player.render.cpage.FixedDeviceScreenDimensions;
import co.ralbedex.sdk.player.render.cpage.ScreenComicDimensions;
import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayout;
import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPagesContainerLayout;
import co.ralbedex.sdk.player.render.orient.ComicDeviceOrientationProvider;
import co.ralbedex.sdk.player.render.orient.ComicPageDevOrientationProviderImpl;
import co.ralbedex.sdk.player.render.tanim.TurnPageAnimationListener;
import co.ralbedex.sdk.store.ui.utils.TemplateUtils;

import com.cylenix.sharing.ShareUtils;
import com.cylenix.utils.DisplayUtils;
import com.cylenix.utils.StringTemplate;
import com.cylenix.view.ViewUtils;
import com.i18nutils.countrypicker.CountryImageResources;
import com.i18nutils.countrypicker.CountryPicker;
import com.i18nutils.countrypicker.CountryPickerListener;
import com.jess.ui.TwoWayGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReaderActivity extends FragmentActivity {

	// animation property
	private static final long TURN_PAGE_ANIMATION_DURATION = 600;
	/**
	 * Both turn animations wait this many milliseconds before moving, then run for
	 * TURN_PAGE_ANIMATION_DURATION, 600 ms.
	 */
	private static final long TURN_PAGE_ANIMATION_START_DELAY_OFFSET = 10;
	/**
	 * Factor for the AccelerateInterpolator used by both animations: progress follows t to the
	 * power 2 times the factor, so 1.5 gives t cubed, a slow start that speeds up toward the end.
	 */
	private static final float TURN_PAGE_ACCELERATE_INTERPOLATOR_FACTOR = 1.5f;

	private static final String TAG = "ReaderActivity";
	/**
	 * Zero-based index 1, the page opened when the intent gives no start index and the comic has
	 * no bookmark.
	 */
	private static final int SECOND_PAGE = 1;
	/**
	 * Parent of the page views: it holds the current page view and, during a turn, the next one as
	 * well; onPause, page turns and redraws remove views from it.
	 */
	protected ComicPagesContainerLayout allPagesContainerRelativeLayout;
	protected String comicsAppDataDirectory;
	protected long comicToReadId;
	protected LinearLayout navigationGalleryContainer;
	protected TwoWayGridView navigationGalleryTwoWayGridview;
	protected LinearLayout controlsPanelContainer;
	protected ViewGroup rootView;
	protected ComicPageRenderEngine comicPageRenderEngine;
	protected ComicDeviceOrientationProvider deviceOrientationProvider;

	protected TextView comicTitleTextView;
	protected ImageView backImageView;
	protected ImageView languageImageView;
	protected ImageView bookmarkImageView;

	protected ImageView shareComicImageView;
	/**
	 * COMIC_PAGE_READING lets horizontal flings turn pages; INDEX_GALLERY_NAVIGATION is set while
	 * the controls and gallery are visible, makes flings do nothing and makes the next double tap
	 * hide them.
	 */
	protected ReaderMode readerMode = ReaderMode.COMIC_PAGE_READING;
	protected ComicManifestCompositeDao comicManifestCompositeDao;
	protected List<Language> comicAvailableLanguages;
	protected Comic comic;
	protected Language comicLanguage;
	protected Language comicDefaultLanguage;
	protected CountryPicker countryPicker;

	protected BookmarksManager bookmarksManager;
	/**
	 * Target index of the page turn, set by turnComicPage and read when the animation ends to make
	 * that page active; it equals currentPageIndex when a turn is refused at either end of the
	 * comic.
	 */
	protected int nextPageNumber;
	/**
	 * Default for COMIC_OPEN_AT_PAGE_INDEX, so an absent extra can be told apart from any real
	 * zero-based index.
	 */
	private static final int INTENT_EXTRA_NO_COMIC_OPEN_AT_PAGE_INDEX_SET = -1;
	protected GestureDetector gestureDetector;

	/**
	 * Fixed screen size used both to size pages and to derive the swipe distance and velocity
	 * thresholds.
	 */
	protected FixedDeviceScreenDimensions fixedScreenDimensionInPortrait = null;
	/**
	 * Set only through setActivePage; onStart fills it before onResume asks the orientation
	 * provider about it.
	 */
	protected Page currentPage = null;
	protected int currentPageIndex = SECOND_PAGE;
	/**
	 * The view showing the active page; replaced by nextComicPageView when a turn finishes.
	 */
	private ComicPageContainerLayout currentComicPageView;
	/**
	 * Non-null only between the start of a turn and the swap at its end, or when a turn failed
	 * midway.
	 */
	private ComicPageContainerLayout nextComicPageView;

	/**
	 * Dimensions of the active page; a finished turn moves nextPageScreenComicDimensions here and
	 * clears the next ones.
	 */
	protected ScreenComicDimensions currentPageScreenComicDimensions;
	protected ScreenComicDimensions nextPageScreenComicDimensions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		if (in != null) {
			// A missing COMIC_TO_READ_ID leaves the id at 0; it is still stored as the last read
			// comic.
			comicToReadId = in.getLongExtra(intentKeys.COMIC_TO_READ_ID, 0);
			comicsAppDataDirectory = in.getStringExtra(intentKeys.COMICS_APP_DATA_DIRECTORY);
			// The data directory is required: a null or empty value stops creation with a
			// RuntimeException before the manifest is touched.
			if (comicsAppDataDirectory == null || ("".equals(comicsAppDataDirectory))) {
				Log.e(ReaderActivity.class.getSimpleName(), "No valid intent comicsAppDataDirectory");
				throw new RuntimeException("No valid intent comicsAppDataDirectory");
			}
			Log.d(getClass().getSimpleName(), "onCreate " + getClass().getSimpleName()
					+ " with COMICS_APP_DATA_DIRECTORY: " + comicsAppDataDirectory + " and COMIC_TO_READ_ID: "
					+ comicToReadId);

			//setto il comico corrente
			SharedPrefsManager.setLastReadComic(this, comicToReadId);

			//se presente controllo se ho l'indice d apartenza passato da un intent per leggere a parteire da tale indice
			int comicOpenAtPageIndex = in.getIntExtra(intentKeys.COMIC_OPEN_AT_PAGE_INDEX, INTENT_EXTRA_NO_COMIC_OPEN_AT_PAGE_INDEX_SET);
			// Example: no extra gives -1 and page index 1; an extra of 4 opens index 4, unless a
			// bookmark replaces it further down.
			if (comicOpenAtPageIndex == INTENT_EXTRA_NO_COMIC_OPEN_AT_PAGE_INDEX_SET) {
				// se non presente setto la seconda pagina
				currentPageIndex = SECOND_PAGE;
			} else {
				// se presente setto l'indice passato
				currentPageIndex = comicOpenAtPageIndex;
			}
		}
		readerMode = ReaderMode.COMIC_PAGE_READING;

		//carico il manifest
		this.comicManifestCompositeDao = ComicManifestCompositeDao.getInstance(this, comicsAppDataDirectory);
		// A null language makes parseManifestData choose the manifest's default language.
		String requestedLanguage = null;
		parseManifestData(requestedLanguage);
		// A manifest that could not be read has finished the activity: there is nothing to build.
		if (isFinishing()) {
			return;
		}
		// Runs the subclass hook once with the default language id, before any view exists.
		customizeComicDataStructure(this.comic, comicDefaultLanguage.getId());
		this.fixedScreenDimensionInPortrait = FixedDeviceScreenDimensions.getInstance(this);
		// The detector turns flings into page turns and double taps into the controls toggle; the
		// fixed dimensions set the swipe thresholds.
		this.gestureDetector = new GestureDetector(this, new SwipeGestureDetector(this, fixedScreenDimensionInPortrait));
		this.bookmarksManager = new BookmarksManager(this);
		

		//setContentView main layout
		setContentView(R.layout.reader_layout_main);

		rootView = findViewById(R.id.reader_layout);
		ViewGroup comic_pages_container = findViewById(R.id.comic_pages_container);

		//setto il commponente custom ComicPageLayout
		ComicRenderContext renderContext = ComicRenderContext.with(this.comic, comicToReadId, comicsAppDataDirectory);
		// The engine built here creates every page view and may supply lifecycle and
		// turn-animation listeners used later.
		comicPageRenderEngine = ComicPageRenderEngineFactory.buildInstance(this, renderContext);

		//carico il container dentro cui mettere i comic pages
		allPagesContainerRelativeLayout = new ComicPagesContainerLayout(this);
		// The pages container is added only when the layout has no child with its id yet.
		if (comic_pages_container.findViewById(allPagesContainerRelativeLayout.getId()) == null) {
			comic_pages_container.addView(allPagesContainerRelativeLayout);
		}
		
		//osserver on current comic device orientation
		deviceOrientationProvider = ComicPageDevOrientationProviderImpl.getInstance(this);

		//setto il numero corrente di pagina di partenza se presente un bookmark
		boolean hasBookmark = bookmarksManager.comicHasBookmark(comic);
		// Applied last, a bookmark wins over both the intent's start index and the default second
		// page.
		if (hasBookmark) {
			currentPageIndex = bookmarksManager.getBookmarkForComic(comic);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Must run before onResume, which reads currentPage to choose orientation and dimensions.
		setActivePage(currentPageIndex); // load last selected page number (when we come back from other activity)
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			hideSystemUI(this);

			// The orientation, as an ActivityInfo constant, that the current page wants; it drives
			// dimensions, controls layout and the orientation request below.
			int requestedActivityInfoScreenOrientation = deviceOrientationProvider.getDeviceOrientationForComicPage(
					this.comic, currentPage);
			// update the page dimensions on activity resume (read doc for comic.usesDinamicPagesDimensions method )
			currentPageScreenComicDimensions = ScreenComicDimensions.getInstance(this.comic.usesDinamicPagesDimensions()
					, fixedScreenDimensionInPortrait, this.currentPage, requestedActivityInfoScreenOrientation);
			String msg = StringTemplate
					.template(
							"created onResume ScreenComicDimensions (%s) for current page => {deviceOrientationForComicPage: %s, usesDinamicPagesDimensions: %s, currentPage: %s}")
					.args(currentPageScreenComicDimensions, requestedActivityInfoScreenOrientation,
							this.comic.usesDinamicPagesDimensions(), this.currentPage).message();
			Log.d(TAG, msg);

			// Controls and gallery are inflated fresh here and start hidden; onPause removes them
			// again so copies do not pile up in rootView.
			drawControlsAndNavigationMenu(requestedActivityInfoScreenOrientation);

			// When the current configuration differs from the wanted orientation, the redraw flag
			// is raised before the orientation request below. This lets the configuration change
			// it triggers rebuild the views. The configuration's orientation is put in the ActivityInfo
			// constants that the wanted one uses.
			int activityInfoCurrentDeviceOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			// siamo sicuri che non stiamo cambioando orientatio durnate il render o develop quindi queste parole le possiamo usare ok
			if (activityInfoCurrentDeviceOrientation != requestedActivityInfoScreenOrientation) {
				TurnPageRequestOrientationChangeLock.setRedrawRequested();
				Log.d(TAG, "TurnPageRequestOrientationChangeLock setRedrawingRequested");
			}

			//cambio orientazione se necessario
			requestScreenOrientationChangeForComicPage(requestedActivityInfoScreenOrientation);
			// aggiungo la comicView al layout
			this.currentComicPageView = addComicViewToAllPagesContainer(requestedActivityInfoScreenOrientation,
					this.currentPageScreenComicDimensions, this.currentPage);

			//aggiunga hook per effetuare necessari adeguamenti comic view e gestione ciclo di vita attività
			afterDrawOrTurnPage();
		} catch (Exception e) {
			// Any failure while building is logged and swallowed, so the lifecycle continues.
			Log.e(TAG, "Error on resume", e);
		}
	}

	/**
	 * Asks the render engine for a new view of the given page, appends it to the pages container
	 * and returns it for the caller to store as current or next view. The id lookup and child list
	 * are gathered only for the log line; the view is added either way.
	 */
	private ComicPageContainerLayout addComicViewToAllPagesContainer(
			int requestedActivityInfoScreenOrientation, ScreenComicDimensions pageScreenComicDimensions,
			Page page) throws IOException {
		ComicPageContainerLayout comicPageView = comicPageRenderEngine.createComicPageView(
				requestedActivityInfoScreenOrientation, pageScreenComicDimensions, page);

		boolean isComicCurrentPageViewAdded = (allPagesContainerRelativeLayout.findViewById(comicPageView.getId()) != null);
		List<View> allChildrenComicPages = ViewUtils.getAllChildren(allPagesContainerRelativeLayout);
		String msg = StringTemplate
				.template(
						"createComicPageView => {isComicCurrentPageViewAdded: %s, page: %s, pageScreenComicDimensions: %s, requestedActivityInfoScreenOrientation: %s, comicPageView: %s, allChildrenComicPages: %s}")
				.args(isComicCurrentPageViewAdded, page, pageScreenComicDimensions,
						requestedActivityInfoScreenOrientation, comicPageView, allChildrenComicPages).message();
		Log.d(TAG, msg);
		allPagesContainerRelativeLayout.addView(comicPageView);
		msg = StringTemplate.template("adding comicPageView(%s) to allPagesContainer").args(comicPageView)
				.message();
		Log.d(TAG, msg);
		return comicPageView;
	}

	/**
	 * Only the two fixed ActivityInfo orientations are applied; any other value is logged as an
	 * error and the existing orientation request stays in place.
	 */
	private void requestScreenOrientationChangeForComicPage(int requestedActivityInfoScreenOrientation) {
		if (requestedActivityInfoScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "setRequestedOrientation SCREEN_ORIENTATION_LANDSCAPE");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		} else if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == requestedActivityInfoScreenOrientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Log.d(TAG, "setRequestedOrientation SCREEN_ORIENTATION_PORTRAIT");
		} else {
			Log.e(ReaderActivity.class.getSimpleName(), "Illegal requestedDeviceOrientation "
					+ requestedActivityInfoScreenOrientation);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The engine's lifecycle listener sees the page view before its children are cleared
			// and it is detached; onResume later builds a new one.
			if (currentComicPageView != null) {
				ComicPageRenderEngine.ActivityLifecycleListener activityLifecycleListener = comicPageRenderEngine.getActivityLifecycleListener();
				if (activityLifecycleListener != null) {
					Log.d(TAG, "executing activityLifecycleListener onPause");
					activityLifecycleListener.onPause(currentComicPageView);
				}
				currentComicPageView.removeAllViews();
				String msg = StringTemplate
						.template("removeAllViews from currentComicPageView => {currentComicPageView: %s}")
						.args(currentComicPageView.getId()).message();
				Log.d(TAG, msg);
				allPagesContainerRelativeLayout.removeView(currentComicPageView);
				Log.d(TAG, "removeView currentComicPageView from allPagesContainerRelativeLayout");
			}
			// Pairs with drawControlsAndNavigationMenu in onResume, which always inflates and adds
			// new panels.
			removeControlsAndNavigationMenu();
		} catch (Exception e) {
			Log.e(TAG, "Error on Pause", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nothing was built when the manifest could not be read.
		if (comicPageRenderEngine == null) {
			return;
		}
		ComicPageRenderEngine.ActivityLifecycleListener activityLifecycleListener = comicPageRenderEngine.getActivityLifecycleListener();
		// The instanceof checks also exclude null, so the listener is called only when both a
		// current and a next page view exist.
		if (activityLifecycleListener != null && currentComicPageView instanceof ComicPageContainerLayout
				&& nextComicPageView instanceof ComicPageContainerLayout) {
			Log.d(TAG, "executing activityLifecycleListener onDestroy");
			activityLifecycleListener.onDestroy(currentComicPageView,nextComicPageView);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			// Dimensions are recomputed on every configuration change, but views are rebuilt only
			// when the redraw flag was raised by onResume or by a finished page turn.
			int requestedActivityInfoScreenOrientation = deviceOrientationProvider.getDeviceOrientationForComicPage(
					this.comic, currentPage);

			boolean comicUseDinamicPagesDimensions = this.comic.usesDinamicPagesDimensions();
			currentPageScreenComicDimensions = ScreenComicDimensions.getInstance(comicUseDinamicPagesDimensions,
					fixedScreenDimensionInPortrait, this.currentPage, requestedActivityInfoScreenOrientation);
			String msg = StringTemplate
					.template(
							"created onConfigurationChanged ScreenComicDimensions (%s) for current page => {deviceOrientationForComicPage: %s, comicUseDinamicPagesDimensions: %s, currentPage: %s}")
					.args(currentPageScreenComicDimensions, requestedActivityInfoScreenOrientation,
							comicUseDinamicPagesDimensions, this.currentPage).message();
			Log.d(TAG, msg);
			if (TurnPageRequestOrientationChangeLock.isRedrawRequested()) {
				Log.d(TAG, "TurnPageRequestOrientationChangeLock isRequestedRedrawing");

				// Controls and gallery follow the orientation the device actually took, mapped to
				// ActivityInfo constants, while the page view below is built for the orientation
				// the provider requests.
				int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
	            // remove controls/navigation gallery view
				removeControlsAndNavigationMenu();

	            //draw controls/navigation gallery view
				drawControlsAndNavigationMenu(requestedOrientation);

	            //removing currentComicView from relative layout

				allPagesContainerRelativeLayout.removeAllViews();

	            //redraw currentComicPage view with correct content and add to view
				this.currentComicPageView = addComicViewToAllPagesContainer(requestedActivityInfoScreenOrientation,
						this.currentPageScreenComicDimensions, this.currentPage);
	            // invalidate new layout
				allPagesContainerRelativeLayout.invalidate();

				// Clearing the flag keeps later configuration changes that were not requested from
				// rebuilding the views.
				TurnPageRequestOrientationChangeLock.setRedrawDone();
				Log.d(TAG, "TurnPageRequestOrientationChangeLock setRedrawDone");
			} else {
				Log.d(TAG, "TurnPageRequestOrientationChangeLock onConfigurationChanged isNot RedrawRequested");
			}
		} catch (Exception e) {
			Log.e(TAG, "Error on onConfigurationChanged", e);
		}
	}

	protected boolean onDoubleTapEvent(MotionEvent e) {
		// Double tap toggles: in gallery mode it hides controls and gallery and goes back to
		// reading; otherwise it shows them and switches to gallery mode.
		if (ReaderMode.INDEX_GALLERY_NAVIGATION.equals(readerMode)) {
			hideControlsBar();
		} else {
			showControlsBar();
		}

		return true;
	}

	public enum ReaderMode {
		COMIC_PAGE_READING, INDEX_GALLERY_NAVIGATION
	};

	public enum TurnPageDirection {
		BACK, FORWARD;
	}

	/**
	 * Reads the manifest for the comic id and fills comic, available languages, default language
	 * and the chosen comicLanguage; called from onCreate with null and again after a language is
	 * picked.
	 */
	private void parseManifestData(String requestedLanguage) {
		try {
			// load comic info from manifest
			ComicManifestCompositeDao.ComicManifestInfo comicManifestInfo = comicManifestCompositeDao.fromManifest(comicToReadId,
					requestedLanguage);
			comicAvailableLanguages = comicManifestInfo.getAvailableLanguages();
			comic = comicManifestInfo.getComic();
			comicDefaultLanguage = comicManifestInfo.getDefaultLanguage();
			// set language
			if (requestedLanguage == null || "".equals(requestedLanguage)) { // load default language
				comicLanguage = comicManifestInfo.getDefaultLanguage();
			} else {
				// The requested id is matched through List.indexOf, comparing each available
				// Language with one built from the id.
				int requestedLanguageIndex = comicAvailableLanguages.indexOf(new Language(requestedLanguage));
				if (requestedLanguageIndex > -1) {
					comicLanguage = comicAvailableLanguages.get(requestedLanguageIndex);
				} else {
					// An unknown id is not an error for the caller: it is logged and the default
					// language is used instead.
					Log.e(getClass().getSimpleName(), "Cannot find a valid language for id " + requestedLanguage);
					comicLanguage = comicManifestInfo.getDefaultLanguage();
				}
			}
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), "Error on parseManifestData", ex);

			Toast.makeText(ReaderActivity.this, "An error occurred while parse manifest data", Toast.LENGTH_LONG)
					.show();
			// Finishing here is what onCreate detects through isFinishing to skip building views.
			finish();

		}
	}

	// load content from xml and set onClick listeners (set on hierarchy)
	public void drawControlsAndNavigationMenu(int requestedOrientation) {
		// Both panels are inflated without a parent and appended to rootView on every call, so
		// callers remove the previous ones first.
		controlsPanelContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.reader_layout_controls_panel,
				null);
		navigationGalleryContainer = (LinearLayout) getLayoutInflater().inflate(
				R.layout.reader_layout_navigation_gallery, null);
		rootView.addView(controlsPanelContainer);
		rootView.addView(navigationGalleryContainer);


		// reader comicTitle
		comicTitleTextView = controlsPanelContainer.findViewById(R.id.reader_controls_comic_title_textview);
		comicTitleTextView.setText(comic.getTitle());

		if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// Panel sizes depend on orientation; the caller passes the page's requested
			// orientation or the one the device took.
			TemplateUtils.Reader.ControlsPanel.setLandscapeControlsPanelDinamicDimens(ReaderActivity.this, controlsPanelContainer);
		} else {
			TemplateUtils.Reader.ControlsPanel.setPortraitControlsPanelDinamicDimens(ReaderActivity.this, controlsPanelContainer);
		}

		// backImageView
		backImageView = controlsPanelContainer.findViewById(R.id.reader_back_imageview);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back closes the reader activity.
				finish();
			}
		});

		String flagCountryIsoCode;
		languageImageView = controlsPanelContainer.findViewById(R.id.reader_language_imageview);
		// The flag shown is for the current comicLanguage, which may differ from the default after
		// a language change.
		String languageId = comicLanguage.getId();

		flagCountryIsoCode = getLanguageFlagCountryIsoCode(languageId);

		int imageResourceId = CountryImageResources.getImageFlagResourceId(flagCountryIsoCode);
		languageImageView.setImageResource(imageResourceId);

		languageImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onLanguageIconClick();
			}
		});

		bookmarkImageView = controlsPanelContainer.findViewById(R.id.reader_add_bookmark_imageview);
		bookmarkImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBookmarkClick();
			}
		});

		// if comic has bookmark => set the correct icon
		setCorrectBookmarkIcon();

		shareComicImageView = controlsPanelContainer.findViewById(R.id.reader_share_imageview);
		shareComicImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGenericShareIconClick(v);
			}
		});

		// Controls start hidden; showControlsBar reveals them on double tap.
		controlsPanelContainer.setVisibility(View.GONE);


		// navigation gallery view
		navigationGalleryTwoWayGridview = navigationGalleryContainer
				.findViewById(R.id.navigation_gallery_view);
		// Thumbnail caches are emptied before each new gallery adapter is built over the current
		// comic.
		NavigationGalleryImageAdapterV2.cleanThumbnailCaches();
		NavigationGalleryImageAdapterV2 navigationGalleryImageAdapter = new NavigationGalleryImageAdapterV2(this,
				comicsAppDataDirectory, this.comic);
		navigationGalleryTwoWayGridview.setAdapter(navigationGalleryImageAdapter);
		navigationGalleryContainer.setVisibility(View.GONE);
		if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			TemplateUtils.Reader.NavigationGallery.setLandscapeNavigationGalleryDinamicDimens(this, navigationGalleryContainer,
					navigationGalleryTwoWayGridview);
		} else {
			TemplateUtils.Reader.NavigationGallery.setPortraitNavigationGalleryDinamicDimens(this, navigationGalleryContainer,
					navigationGalleryTwoWayGridview);
		}
	}

	private String getLanguageFlagCountryIsoCode(String languageId) {
		String flagCountryIsoCode;
		// English is matched without regard to case and always shown with the "us" flag; every
		// other language id goes through I18n for its country code.
		if ("en".equalsIgnoreCase(languageId)) {
			flagCountryIsoCode = "us";
		} else {
			flagCountryIsoCode = I18n.getCountryIsoCodeFromLanguageId(languageId);
		}
		return flagCountryIsoCode;
	}

	protected void onGenericShareIconClick(View v) {
		// show social share intent
		String comicShareURL = co.ralbedex.sdk.store.models.Comic.getComicShareURL(comicToReadId + "");
		String comicTitle = comic.getTitle();
		// Any '#' is removed from the title inside the message, and a null title becomes an empty
		// string there, while ShareUtils still receives the title as is.
		String shareTemplate = getString(R.string.share_default_message, comicTitle != null ? comicTitle.replace("#",
				"") : "", comicShareURL);
		ShareUtils.shareContent(this, comicTitle, shareTemplate);
	}

	public void removeControlsAndNavigationMenu() {
		// Removes the panels that the last drawControlsAndNavigationMenu call added.
		rootView.removeView(controlsPanelContainer);
		rootView.removeView(navigationGalleryContainer);
	}

	public void showControlsBar() {
		// show controls bar
		controlsPanelContainer.setVisibility(View.VISIBLE);
		// show navigation gallery
		navigationGalleryContainer.setVisibility(View.VISIBLE);
		// Switching mode here also stops flings from turning pages while the controls are shown.
		readerMode = ReaderMode.INDEX_GALLERY_NAVIGATION;
	}

	public void hideControlsBar() {
		// hide navigation gallery
		navigationGalleryContainer.setVisibility(View.GONE);
		// hide controls bar
		controlsPanelContainer.setVisibility(View.GONE);
		// Back in reading mode, horizontal flings turn pages again.
		readerMode = ReaderMode.COMIC_PAGE_READING;
	}

	public void setActivePage(int index) {
		this.currentPageIndex = index;
		// The index must lie within the page list; List.get throws IndexOutOfBoundsException
		// otherwise.
		currentPage = comic.getPages().get(currentPageIndex);
	}

	/** Set full screen view mode (hide notification bar) */
	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	public static void hideSystemUI(Activity activity) {
		// Set the sticky immersive flags.
		activity.getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	private void onBookmarkClick() {
		// if page is marked
		if (bookmarksManager.isPageMarked(comic, currentPageIndex)) { // remove mark
			// remove bookmark
			bookmarksManager.removeBookmark(comic, currentPageIndex);
			// set not-bookmarked icon
			bookmarkImageView.setImageResource(R.drawable.reader_add_bookmark_icon);
		} else {
			// add bookmark
			bookmarksManager.addBookmark(comic, currentPageIndex);
			// set bookmarked icon
			bookmarkImageView.setImageResource(R.drawable.reader_bookmarked_icon);
		}

	}

	private void onLanguageIconClick() {

		// create Fragment and show the dialog
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// map languages ids to countries codes
		List<String> languagesCodesList = new ArrayList<>();
		for (Language l : comicAvailableLanguages) {
			languagesCodesList.add(l.getId());
		}
		List<String> countriesCodesForLanguagesCodes = I18n.getCountriesCodesForLanguagesCodes(languagesCodesList);
		countryPicker = new CountryPicker(countriesCodesForLanguagesCodes);
		// Picking a flag calls back into onLanguageSelectedClick with the country name and code.
		countryPicker.setListener(new CountryPickerListener() {
			public void onSelectCountry(String name, String code) {
				onLanguageSelectedClick(name, code);
			}
		});

		// The picker is added under its TAG so onLanguageSelectedClick can find and dismiss it.
		ft.add(countryPicker, CountryPicker.TAG);
		ft.commit();
	}

	private void onLanguageSelectedClick(String name, String code) {
		// find device language based on user ISO code
		Language language = I18n.getLanguageFromCountryCode(code, comicAvailableLanguages);
		comicLanguage = language;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// close the fragment
		Fragment prev = fm.findFragmentByTag(CountryPicker.TAG);
		if (prev != null) {
			DialogFragment df = (DialogFragment) prev;
			// Dismissing the DialogFragment closes the picker.
			df.dismiss();
			ft.remove(prev);
		}

		// set correct country speaker flag
		String flagCountryIsoCode = getLanguageFlagCountryIsoCode(language.getId());
		int imageResourceId = CountryImageResources.getImageFlagResourceId(flagCountryIsoCode);
		languageImageView.setImageResource(imageResourceId);

		// Re-reading the manifest with the new language id replaces comic and its pages before the
		// subclass hook runs again.
		parseManifestData(language.getId());
		customizeComicDataStructure(comic, language.getId());
		// step back one page so that the forward turn redraws the current page in the new language
		setCurrentPageIndex(currentPageIndex - 1);
		int dummyComicPageId = 9999;
		currentComicPageView.setId(dummyComicPageId); // dummy id for swipe animation works
		// Goes through the normal animated turn, so the lock, listeners and view swap apply as for
		// a swipe.
		turnComicPage(TurnPageDirection.FORWARD);
	}

	public ComicPageContainerLayout getCurrentComicPageView() {
		return currentComicPageView;
	}

	// points to the next page
	public void turnComicPage(final TurnPageDirection swipeDirection) {
		Animation currentPageTranslateAnimation = null;
		Animation nextPageFadeInAnimation = null;
		// The current page slides by one full display width, left for forward and right for back.
		int displayPxWidth = DisplayUtils.getDisplayPxWidth(this);

		// Example with 10 pages: forward from index 9 fails the check 9 < 9 and back from index 0
		// fails 0 > 0; both leave nextPageNumber at the current index and return without
		// animating.
		if (TurnPageDirection.FORWARD.equals(swipeDirection) && (currentPageIndex < comic.getPages().size() - 1)) { // left swipe
			currentPageTranslateAnimation = new TranslateAnimation(0, -displayPxWidth, 0, 0);
			nextPageNumber = currentPageIndex + 1;
		} else if (TurnPageDirection.BACK.equals(swipeDirection) && (currentPageIndex > 0)) { // right swipe
			currentPageTranslateAnimation = new TranslateAnimation(0, displayPxWidth, 0, 0);
			nextPageNumber = currentPageIndex - 1;
		} else {
			nextPageNumber = currentPageIndex;
			return;
		}

		Page nextPage = comic.getPages().get(nextPageNumber);
		String msg = StringTemplate
				.template(
						"turnComicPage => {swipeDirection: %s, currentPageIndex: %s, nextPageNumber: %s, currentPage: %s, nextPage: %s}")
				.args(swipeDirection, currentPageIndex, nextPageNumber, currentPage, nextPage).message();

		Log.d(TAG, msg);

		// After the early return above the slide always exists, so both animations are configured
		// here.
		if (currentPageTranslateAnimation != null) {
			nextPageFadeInAnimation = new AlphaAnimation(0, 1);
			nextPageFadeInAnimation.setInterpolator(new AccelerateInterpolator(
					TURN_PAGE_ACCELERATE_INTERPOLATOR_FACTOR));
			nextPageFadeInAnimation.setDuration(TURN_PAGE_ANIMATION_DURATION);
			nextPageFadeInAnimation.setStartOffset(TURN_PAGE_ANIMATION_START_DELAY_OFFSET);
			// Fill-after keeps the slid-out page offscreen and the next page fully opaque until
			// the views are swapped.
			nextPageFadeInAnimation.setFillEnabled(true);
			nextPageFadeInAnimation.setFillAfter(true);

			currentPageTranslateAnimation.setStartOffset(TURN_PAGE_ANIMATION_START_DELAY_OFFSET);
			currentPageTranslateAnimation.setDuration(TURN_PAGE_ANIMATION_DURATION);
			currentPageTranslateAnimation.setInterpolator(new AccelerateInterpolator(
					TURN_PAGE_ACCELERATE_INTERPOLATOR_FACTOR));
			currentPageTranslateAnimation.setFillEnabled(true);
			currentPageTranslateAnimation.setFillAfter(true);

		}
		// The slide's listener drives the whole hand-over: attaching the next view at start and
		// swapping views at the end.
		currentPageTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Log.d(TAG, "onTranslateAnimationStart");
				// The next view is normally already in the container; it is added again only if it
				// was removed meanwhile.
				boolean isComicNextPageViewAdded = (allPagesContainerRelativeLayout.findViewById(nextComicPageView
						.getId()) != null);
				// add next page if needed
				if (!isComicNextPageViewAdded) {
					allPagesContainerRelativeLayout.addView(nextComicPageView);
					String msg = StringTemplate.template("adding comicPageView(%s) to allPagesContainer")
							.args(nextComicPageView).message();
					Log.d(TAG, msg);
				}

				nextComicPageView.setVisibility(View.VISIBLE);
				
				// portiamo in primo piano la current comic view perche durante
				//  l'animazione di swipe a dx quando viene cambiato colore al bottone torna in primo piano la nextComicView
				currentComicPageView.bringToFront();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d(TAG, "onTranslateAnimationEnd");

				// the current page becomes the next view
				// all move to back so we move to front the new active view (next comic page)
				if (nextComicPageView != null) {
					// At the end the next view is raised so it stays on top once the old page is
					// removed.
					nextComicPageView.bringToFront();
					Log.d(TAG, "bringToFront nextComicPageView");
				}
				// The swap waits 150 ms off the main thread and then runs on the UI thread, where
				// all view changes happen.
				AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						try {
							Thread.sleep(150);

							ReaderActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {

										// set next screen comic dimensions as current
										currentPageScreenComicDimensions = nextPageScreenComicDimensions;
										nextPageScreenComicDimensions = null; // clean
										// set the next page as the active one
										setActivePage(nextPageNumber);
										// if next page is marked - set correct icon
										setCorrectBookmarkIcon();

										// cleanning ComicPageViews
										TurnPageAnimationListener turnPageAnimationListener = comicPageRenderEngine
												.getTurnPageAnimationListener();
										if (turnPageAnimationListener != null) {
											String msg = StringTemplate
													.template(
															"executing turnPageAnimationListener onAnimationEnd => {currentComicPageView: %s, nextComicPageView: %s}")
													.args(currentComicPageView, nextComicPageView).message();
											Log.d(TAG, msg);
											// The engine's listener sees both views before the old
											// page's children are cleared.
											turnPageAnimationListener.onAnimationEnd(currentComicPageView,
													nextComicPageView);
										}

										if (currentComicPageView instanceof ViewGroup) {
											String msg = StringTemplate
													.template("currentComicPageView removeAllViews ")
													.args(currentPageScreenComicDimensions,
															nextPageScreenComicDimensions).message();

											Log.d(TAG, msg);

											currentComicPageView.removeAllViews();
										}

										String msg = StringTemplate
												.template(
														"onTurnPageAnimationEnd switching current/next comicPageViews => {currentComicPageView: %s, nextComicPageView: %s}")
												.args(currentComicPageView, nextComicPageView).message();
										Log.d(TAG, msg);

										boolean comicUseDinamicPagesDimensionsForConfigurationHandling = comic
												.usesDinamicPagesDimensions();
										// With dynamic page dimensions the new page may need
										// another orientation: it is requested and the redraw flag
										// raised, so onConfigurationChanged rebuilds the views for
										// it.
										if (comicUseDinamicPagesDimensionsForConfigurationHandling) {
											int deviceOrientationToSetForPage = deviceOrientationProvider
													.getDeviceOrientationForComicPage(comic, currentPage);
											requestScreenOrientationChangeForComicPage(deviceOrientationToSetForPage);
											// TODO verificare che dopo il cambio orientazione la onConfigurationChanged
											// venga effettivamente chiamata
											TurnPageRequestOrientationChangeLock.setRedrawRequested();

											Log.d(TAG, "TurnPageRequestOrientationChangeLock setRedrawingRequested => "
													+ deviceOrientationToSetForPage);
										}

										// Releasing the lock here, after the new page is active,
										// lets the next fling start a turn.
										TurnPageAnimationLock.setAnimationFinished(); // allow other animation to start
										Log.d(TAG, "TurnPageAnimationLock setAnimationFinished");

										boolean isCurrentComicPageViewAdded = (allPagesContainerRelativeLayout
												.findViewById(currentComicPageView.getId()) != null);
										// The old page view leaves the container only if it is
										// still a child of it.
										if (isCurrentComicPageViewAdded) {
											Log.d(TAG, "allPagesContainerRelativeLayout removing currentComicPageView");
											allPagesContainerRelativeLayout.removeView(currentComicPageView);
										}

										// The next view becomes current and the next slot is
										// emptied, then the subclass hook runs on the new page.
										currentComicPageView = nextComicPageView;
										nextComicPageView = null;
										afterDrawOrTurnPage();
									} catch (Exception e) {
										Log.e(TAG, "Error on onTurnPageAnimationEnd", e);
									}
								}
							});

						} catch (InterruptedException e) {
						}
						return null;
					}

				};
				asyncTask.execute();

			}
		});

		try {

			Log.d(TAG, "TurnPageAnimationLock.isAnimationRunning => " + TurnPageAnimationLock.isAnimationRunning());
			// While another turn's animation runs, no view is built and no animation starts for
			// this call.
			if (!TurnPageAnimationLock.isAnimationRunning()) {
				TurnPageAnimationLock.setAnimationRunning();
				// The orientation for the next page is asked from the provider using the current
				// page.
				Page useTheCurrentPageForCalculateTheNextPageOrientation = currentPage;
				// current device orientation for next page
				int deviceOrientationForComicPage = deviceOrientationProvider.getDeviceOrientationForComicPage(comic,
						useTheCurrentPageForCalculateTheNextPageOrientation);

				this.nextPageScreenComicDimensions = ScreenComicDimensions.getInstance(
						this.comic.usesDinamicPagesDimensions(), fixedScreenDimensionInPortrait, nextPage,
						deviceOrientationForComicPage);
				msg = StringTemplate
						.template(
								"created onStartTurnPage nextPageScreenComicDimensions (%s) for next page => {deviceOrientationForComicPage: %s, usesDinamicPagesDimensions: %s, nextPage: %s}")
						.args(nextPageScreenComicDimensions, deviceOrientationForComicPage,
								comic.usesDinamicPagesDimensions(), nextPage).message();
				Log.d(TAG, msg);

				// A leftover next view from an earlier turn is cleared and detached before a new
				// one is built.
				if (nextComicPageView != null && nextComicPageView instanceof ViewGroup) {
					Log.d(TAG, "onStartTurnPage nextComicPageView removeAllViews");
					nextComicPageView.removeAllViews();
				}

				if (nextComicPageView != null
						&& allPagesContainerRelativeLayout.findViewById(nextComicPageView.getId()) != null) {
					Log.d(TAG, "onStartTurnPage removeView nextComicPageView from allPagesContainerRelativeLayout");
					allPagesContainerRelativeLayout.removeView(nextComicPageView);
				}
				// (re)create the nextPage view
				this.nextComicPageView = addComicViewToAllPagesContainer(deviceOrientationForComicPage,
						this.nextPageScreenComicDimensions, nextPage);

				// The engine's listener can prepare both views before the animations begin.
				TurnPageAnimationListener turnPageAnimationListener = comicPageRenderEngine
						.getTurnPageAnimationListener();
				if (turnPageAnimationListener != null) {
					msg = StringTemplate
							.template(
									"executing turnPageAnimationListener beforeAnimationStart => {currentComicPageView: %s, nextComicPageView: %s}")
							.args(currentComicPageView, nextComicPageView).message();
					Log.d(TAG, msg);
					turnPageAnimationListener.beforeAnimationStart(currentComicPageView, nextComicPageView);
				}

				// start animation

				// portiamo in primo piano la current comic view perche durante
				// l'animazione di swipe a dx quando viene cambiato colore al bottone torna in primo piano la nextComicView
				currentComicPageView.bringToFront();
				// Starting the slide fires onAnimationStart, which ensures the next view is
				// attached and visible.
				currentComicPageView.startAnimation(currentPageTranslateAnimation);
				nextComicPageView.startAnimation(nextPageFadeInAnimation);
				Log.d(TAG, "currentPageTranslateAnimation started. Wait for listener events");
			}

		} catch (Exception e) {
			Log.e(TAG, "onStartTurnPageAnimation Error", e);
			// No animation runs to release the lock, so a later turn can start.
			TurnPageAnimationLock.setAnimationFinished();
		}

	}

	public void setCorrectBookmarkIcon() {
		// if page is marked
		if (bookmarksManager.isPageMarked(comic, currentPageIndex)) {
			bookmarkImageView.setImageResource(R.drawable.reader_bookmarked_icon);
		} else {
			bookmarkImageView.setImageResource(R.drawable.reader_add_bookmark_icon);
		}
	}

	public TwoWayGridView getNavigationGalleryTwoWayGridview() {
		return navigationGalleryTwoWayGridview;
	}

	/**
	 * Every touch goes to the gesture detector first; when it reports the event handled, children
	 * never see it and false is returned, otherwise normal dispatch runs.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;

		if (gestureDetector.onTouchEvent(ev)) {
			result = false;
		} else {
			result = super.dispatchTouchEvent(ev);
		}

		return result;

	}

	/**
	 * Same rule for touches that reach the activity itself: handled by the detector means false,
	 * otherwise the default handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (gestureDetector.onTouchEvent(event)) {
			result = false;
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * Maps gestures to reader actions: double taps toggle the controls, horizontal flings turn
	 * pages in reading mode, and downward flings go to onBottomSwipe.
	 */
	private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private final FixedDeviceScreenDimensions fixedDeviceScreenDimensions;

		public SwipeGestureDetector(ReaderActivity readerActivity,
				FixedDeviceScreenDimensions fixedDeviceScreenDimensions) {
			DisplayUtils.getDisplayPxWidth(readerActivity);

			this.fixedDeviceScreenDimensions = fixedDeviceScreenDimensions;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean result = false;
			try {
				result = ReaderActivity.this.onDoubleTapEvent(e);
			} catch (Exception ex) {
				Log.e(SwipeGestureDetector.class.getSimpleName(), "Error on onDoubleTap", ex);
			}
			return result;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Returning true marks single taps as handled by this listener.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			String orientationExplain = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "LANDSCAPE"
					: "PORTRAIT";
			// Thresholds are recomputed on every fling so they follow the device's current
			// orientation.
			int swipeMinDistance = getSwipeMinDistanceBasedOnScreenDimsAndOrientation(fixedDeviceScreenDimensions);
			int swipeThresholdVelocity = getSwipeThresholdVelocityBasedOnSwipeMinDistance(swipeMinDistance);
			String msg = StringTemplate
					.template(
							"ALEX using dinamic swipe configuration => {activityInfoCurrentDeviceOrientation: %s, swipeMinDistance: %s, swipeThresholdVelocity: %s}")
					.args(orientationExplain, swipeMinDistance, swipeThresholdVelocity).message();
			Log.d(TAG, msg);
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();

				Log.d(TAG, "diffY=" + diffY);
				Log.d(TAG, "diffX=" + diffX);
				Log.d(TAG, "Math.abs(diffX)=" + Math.abs(diffX));
				Log.d(TAG, "swipeMinDistance=" + swipeMinDistance);
				Log.d(TAG, "Math.abs(velocityX) =" + Math.abs(velocityX));
				Log.d(TAG, "swipeThresholdVelocity=" + swipeThresholdVelocity);

				// The larger axis of movement decides whether a fling is horizontal or vertical; a
				// tie counts as vertical.
				if (Math.abs(diffX) > Math.abs(diffY)) { // left or right swipe
					// Both distance and speed must exceed their thresholds; a right swipe turns
					// back, a left swipe turns forward.
					if (Math.abs(diffX) > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
						if (diffX > 0) { // right swipe
							if (ReaderMode.COMIC_PAGE_READING.equals(readerMode)) {
								Log.d(TAG, "Detected onRightSwipe");
								onRightSwipe();
							}

						} else { // left swipe
							if (ReaderMode.COMIC_PAGE_READING.equals(readerMode)) {
								Log.d(TAG, "Detected onLeftSwipe");
								onLeftSwipe();
							}

						}
					}
				} else { // top or botton swipe
					// Only a downward fling past both thresholds reaches onBottomSwipe.
					if (Math.abs(diffY) > swipeMinDistance && Math.abs(velocityY) > swipeThresholdVelocity && diffY > 0) { // bottom swipe
						onBottomSwipe();
					}

				}
			} catch (Exception exception) {
				Log.e(ReaderActivity.class.getSimpleName(), "onFling error", exception);
			}
			// Always false, so a fling alone never makes the detector report the event handled.
			return false;
		}

		/**
		 * Velocity threshold is 90 percent of the minimum distance: 270 px gives 243. The fixed
		 * 380 is used only when the distance is 0 or less.
		 */
		private int getSwipeThresholdVelocityBasedOnSwipeMinDistance(int swipeMinDistance) {
			int swipeThresholdVelocity = 380;
			if (swipeMinDistance > 0) {
				swipeThresholdVelocity = (int) (swipeMinDistance * (90f / 100f));
			}
			return swipeThresholdVelocity;
		}

		/**
		 * Minimum swipe distance is a share of the fixed screen height in landscape or width in
		 * portrait: 25 percent normally, 27/40 for static comics. Example: a portrait width of
		 * 1080 gives 270, or 729 for a static comic; an undefined orientation keeps 220.
		 */
		private int getSwipeMinDistanceBasedOnScreenDimsAndOrientation(
				FixedDeviceScreenDimensions fixedDeviceScreenDimensions) {
			int swipeMinDistance = 220;
			int configurationOrientation = getResources().getConfiguration().orientation;
			float minDistanceScreenFactor = (25f / 100f);
			if (comic.isStaticComic()) {
				minDistanceScreenFactor = (27f / 40f);
			}
			if (configurationOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				swipeMinDistance = (int) (fixedDeviceScreenDimensions.getScreenHeight() * (minDistanceScreenFactor));
			} else if (configurationOrientation == Configuration.ORIENTATION_PORTRAIT) {
				swipeMinDistance = (int) (fixedDeviceScreenDimensions.getScreenWidth() * (minDistanceScreenFactor));
			}
			return swipeMinDistance;
		}

	}

	/**
	 * Process-wide flag shared by every reader instance: set when a turn starts its animations and
	 * cleared when the swap finishes or the turn fails.
	 */
	public final static class TurnPageAnimationLock {
		private static boolean animationRunning = false;

		private synchronized static void setAnimationRunning() {
			animationRunning = true;
		}

		private synchronized static boolean isAnimationRunning() {
			return animationRunning;
		}

		public synchronized static void setAnimationFinished() {
			animationRunning = false;
		}
	}

	/*
	 * Lock for dinamic page rendering
	 */
	public final static class TurnPageRequestOrientationChangeLock {
		/**
		 * Process-wide flag: raised by onResume or a finished turn before an orientation request,
		 * read and cleared by onConfigurationChanged once the views are rebuilt.
		 */
		private static boolean redrawRequested = false;

		public static boolean isRedrawRequested() {
			return redrawRequested;
		}

		public static void setRedrawRequested() {
			redrawRequested = true;
		}

		public static void setRedrawDone() {
			redrawRequested = false;
		}
	}

	/**
	 * Intent extra names for starting the reader; onCreate reads the comic id, the data directory
	 * and the optional start page index.
	 */
	public final static class intentKeys
	{
		public static final String COMIC_SERIALIZABLE_OBJ = "COMIC_SERIALIZABLE_OBJ";
		public static final String COMIC_TO_READ_ID = "COMIC_TO_READ_ID";
		public static final String COMICS_APP_DATA_DIRECTORY = "COMICS_APP_DATA_DIRECTORY";
		public static final String COMIC_OPEN_AT_PAGE_INDEX = "COMIC_OPEN_AT_PAGE_INDEX";
		public static final String BUILD_TYPE_STRING = "BUILD_TYPE_STRING";
	}

	/**
	 * Called after the manifest is read in onCreate with the default language id and again after a
	 * language change with the chosen id, each time before page views are built.
	 */
	protected void customizeComicDataStructure(Comic comic, String language) {
		// override to change comic data structure on subclass
	}

	public ComicPageContainerLayout getNextComicPageView() {
		return nextComicPageView;
	}

	private void onLeftSwipe() {
		turnComicPage(TurnPageDirection.FORWARD);
	}

	private void onRightSwipe() {
		turnComicPage(TurnPageDirection.BACK);
	}

	private void onBottomSwipe() {
		// do nothing
	}

	/**
	 * Called at the end of onResume and after each page-turn swap, when currentComicPageView holds
	 * the view of the active page.
	 */
	public void afterDrawOrTurnPage() {
		// template method hook for enable comic specific logic to update the ComicPageView's
		// already hook alreay into those methods onResume / onTurnPageAnimationEnd
	}

	public ComicPageRenderEngine getComicPageRenderEngine() {
		return comicPageRenderEngine;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}
	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}

	protected boolean isLastPage()
	{
		// False when no comic is loaded; otherwise true only on the zero-based last index, for
		// example 9 of 10 pages.
		return comic != null && currentPageIndex == comic.getPages().size() - 1;
	}

	public Language getComicLanguage() {
		return comicLanguage;
	}

}
