/*
 * Builds the store home screen: an auto-sliding highlights pager, four horizontal comic rows (new,
 * free, static, all series), a looping header video and an ad banner. onCreateView shows a loading
 * container and hides the content container, and onViewCreated gives each row its layout manager,
 * snap helper, divider and "see all" click. Each onResume starts five cache-or-remote loads. Every
 * load callback records its section in a fresh WebServiceLoadResult and calls
 * drawViewOrExceptionIfDataIsReady, which either shows an error page or, once every section is in,
 * fills the pager and rows and swaps loading for content. One shared click listener opens a series
 * or an issue screen, and onPause stops the highlights slide.
 */
package co.ralbedex.reader.frag;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.RalbedexApplication;
import co.ralbedex.reader.interfaces.IAdapterItemOnClick;
import co.ralbedex.reader.ui.adapters.ComicDetailItemDecoratorHorizontal;
import co.ralbedex.reader.ui.adapters.GravitySnapHelper;
import co.ralbedex.reader.ui.adapters.HighLightsPagerAdapter;
import co.ralbedex.reader.ui.adapters.HomeRecyclerViewAdapter;
import co.ralbedex.reader.ui.utils.AlphabeticalComparator;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.comic.JsonComicListParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.fragments.FragmentsController;
import com.cylenix.net.utils.ConnectivityInfo;
import com.cylenix.utils.DisplayUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HomeStoreFragment extends AbstractStoreFragment {
	/**
	 * Passed to the error-page helpers as the tag of the screen that failed.
	 */
	public static final String TAG = "tag_homestore_fragment";

	
	/**
	 * Runs the highlights slide loop. drawHighlights clears any earlier handler's queue before
	 * making a new one, and onPause clears it again.
	 */
	private Handler handler;
	/**
	 * Delay in milliseconds. The first slide comes 3500 ms after the highlights are drawn, and
	 * each later slide comes 3500 ms after the one before it.
	 */
	private static final int HIGHLIGHTS_SLIDE_TIME = 3500;
	/**
	 * These lists are filled by the load callbacks. Remote callbacks keep the previous list when
	 * the result is null, while cache callbacks assign whatever the cache returns.
	 */
	private ArrayList<Comic> freeArrayList;
	private ArrayList<Comic> newsArrayList;
	private ArrayList<Comic> allArrayList;
	private ArrayList<Comic> staticArrayList;
	
	/**
	 * Pages of the highlights pager. The slide runnable reads its size to know when to wrap back
	 * to the first page.
	 */
	private ArrayList<Comic> highlightsArrayList;
	/**
	 * One listener built in onCreate and handed to the pager adapter and to all four row adapters.
	 */
	private IAdapterItemOnClick iAdapterItemOnClick;

	/**
	 * Found in onViewCreated. Their adapters are set only by the draw methods, after every section
	 * has loaded.
	 */
	private RecyclerView newRecyclerView;
	private RecyclerView freeRecyclerView;
	private RecyclerView staticRecyclerView;
	private RecyclerView seriesRecyclerView;
	private TextView staticUpperTitleView;
	/**
	 * A single decoration instance, added to all four rows, with a pixel offset read from a
	 * dimension resource in onCreate.
	 */
	private ComicDetailItemDecoratorHorizontal comicDetailItemDecoratorHorizontal;

	/**
	 * Kept from onCreateView so the load callbacks can pass it to the draw check and
	 * drawHighlights can look up its pager.
	 */
	private View rootView;
	private LayoutInflater inflater;
	private ViewGroup container;
	/**
	 * The loading container is visible and the content container gone until the full draw swaps
	 * them.
	 */
	private LinearLayout onloadingContainerView;
	private LinearLayout realContentLoadedContainerView;

	/**
	 * Tracks which web service calls have completed or failed, so the views are
	 * drawn only once every section has been loaded.
	 * 
	 * @see WebServiceLoadResult
	 */
	private WebServiceLoadResult webServicesLoadResult = null;

	/**
	 * Every accessor is synchronized, so flags written by load callbacks are read consistently by
	 * the draw check. onResume makes a new instance each time, so all flags start false and the
	 * exception starts null.
	 */
	class WebServiceLoadResult {
		boolean hasBeenLoadedAllSeries;
		boolean hasBeenLoadedHighLights;
		boolean hasBeenLoadedNews;
		boolean hasBeenLoadedFreeComics;
		boolean isException;
		boolean isBadResponse;
		boolean hasBeenLoadedStatic;
		/**
		 * Set only by the exception listener, and handed to the general error page.
		 */
		private Exception exceptionOccurred;

		synchronized void setHasBeenLoadedHighLights(boolean hasBeenLoadedHighLights) {
			this.hasBeenLoadedHighLights = hasBeenLoadedHighLights;
		}
		
		synchronized void setHasBeenLoadedNews(boolean hasBeenLoadedNews) {
			this.hasBeenLoadedNews = hasBeenLoadedNews;
		}
		
		synchronized void setHasBeenLoadedFreeComics(boolean hasBeenLoadedFreeComics) {
			this.hasBeenLoadedFreeComics = hasBeenLoadedFreeComics;
		}
		
		synchronized boolean hasBeenLoadedStatic() {
			return hasBeenLoadedStatic;
		}

		synchronized void setHasBeenLoadedStatic(boolean hasBeenLoadedStatic) {
			this.hasBeenLoadedStatic = hasBeenLoadedStatic;
		}

		synchronized boolean hasBeenLoadedHighLights() {
			return hasBeenLoadedHighLights;
		}
		
		synchronized boolean hasBeenLoadedNews() {
			return hasBeenLoadedNews;
		}
		
		synchronized boolean hasBeenLoadedFreeComics() {
			return hasBeenLoadedFreeComics;
		}

		public synchronized void setException(boolean isException) {
			this.isException = isException;
		}

		public synchronized boolean isException() {
			return isException;
		}

		synchronized void setBadResponse(boolean isBadResponse) {
			this.isBadResponse = isBadResponse;
		}

		private synchronized boolean isBadResponse() {
			return isBadResponse;
		}

		synchronized void setExceptionOccurred(Exception exceptionOccurred) {
			this.exceptionOccurred = exceptionOccurred;
		}

		synchronized Exception getExceptionOccurred() {
			return exceptionOccurred;
		}

		synchronized boolean hasBeenLoadedAllSeries() {
			return hasBeenLoadedAllSeries;
		}

		synchronized void setHasBeenLoadedAllSeries(boolean hasBeenLoadedAllSeries) {
			this.hasBeenLoadedAllSeries = hasBeenLoadedAllSeries;
		}

	}

	/**
	 * Shows the wait dialog before any view exists. drawViewOrExceptionIfDataIsReady closes it on
	 * both the error path and the content path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getStoreActivity().showWaitDialog();

		// Built once per fragment instance, so every adapter gets the same navigation behaviour.
		iAdapterItemOnClick = new IAdapterItemOnClick() {

			@Override
			public void onClick(Comic comic) {

				// Both target screens receive the comic through the same bundle key, COMIC_OBJECT.
				Bundle bundle = new Bundle();
				bundle.putSerializable(ConstantsStore.intentKeys.COMIC_OBJECT, comic);

				// An issue number of 0 marks a series rather than a single issue
				if (comic.getIssueNumber() == 0) {
					getStoreActivity().getFragmentsController().commitFragment(new ComicSeriesDetailFragment(), ComicSeriesDetailFragment.TAG, bundle);
				} else {
					getStoreActivity().getFragmentsController().commitFragment(new ComicIssueFragment(), ComicIssueFragment.TAG, bundle);
				}
			}
		};
		
		// getDimensionPixelOffset already returns whole pixels, so the decoration uses the value
		// as is.
		comicDetailItemDecoratorHorizontal = new ComicDetailItemDecoratorHorizontal(getActivity().getResources().getDimensionPixelOffset(R.dimen.home_item_divider_decorator_horizontal_offset));
	}

	/**
	 * Stores the inflater, container and root view as fields, because the callbacks started later
	 * in onResume need them for the draw check. The layout is inflated with attachToRoot false, as
	 * a fragment's view must be.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.store_homestore_layout, container, false);
		this.inflater = inflater;
		this.container = container;
		this.rootView = rootView;

		onloadingContainerView = rootView.findViewById(R.id.store_homestore_onloading_container);
		// Starts in the loading state. Only the full draw in drawViewOrExceptionIfDataIsReady
		// reverses these two visibilities.
		onloadingContainerView.setVisibility(View.VISIBLE);

		realContentLoadedContainerView = rootView.findViewById(R.id.store_homestore_content_loaded_container);
		realContentLoadedContainerView.setVisibility(View.GONE);
		
		return rootView;
	}
	
	/**
	 * Sets up the banner ad and the four rows. Each row is a section found by its container id,
	 * and the sections reuse the same child ids, so child lookups must go through the section view
	 * and not the root.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		AdView mAdView = view.findViewById(R.id.adView);
		AdRequest adRequest;
		
		if ("release".equals("debug")) {
			String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
			String deviceId = getStoreActivity().md5(android_id).toUpperCase();
			adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
		} else {
			adRequest = new AdRequest.Builder().build();
		}

		// The ad request starts as soon as the view exists and does not wait for the data loads.
		mAdView.loadAd(adRequest);

		View newContainer = view.findViewById(R.id.store_homestore_news_container);
		// The see-all link logs an analytics event, then asks StoreActivity to load the "NEW"
		// genre list into a FakeGenreDetailFragment.
		TextView newComicsSeeAllTextview = newContainer.findViewById(R.id.comic_commons_line_see_all_textview);
		newComicsSeeAllTextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RalbedexApplication.trackAnalitycsEvent(getActivity(), ConstantsStore.analitycs.actions.SEE_ALL_NEW_COMICS_CLICK);
				StoreActivity.loadFakeGenreFromServer("NEW", getActivity(), new FakeGenreDetailFragment(), FakeGenreDetailFragment.TAG);
			}
		});
		TextView newsUpperTitleView = newContainer.findViewById(R.id.comic_issue_detail_bottom_line_uppertitle_view);
		newsUpperTitleView.setText(R.string.news_container_title);
		newRecyclerView = newContainer.findViewById(R.id.store_homestore_recycler_view_container);
		// Snapping to START makes a fling settle with an item aligned to the leading edge. The
		// linear layout is horizontal and not reversed.
		SnapHelper newSnapHelper = new GravitySnapHelper(Gravity.START);
		newSnapHelper.attachToRecyclerView(newRecyclerView);
		newRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		newRecyclerView.addItemDecoration(comicDetailItemDecoratorHorizontal);

		View freeContainer = view.findViewById(R.id.store_homestore_freecomics_container);
		TextView freeComicsSeeAllTextview = freeContainer.findViewById(R.id.comic_commons_line_see_all_textview);
		// Same pattern as the news row, with the "FREE" genre key and its own analytics action.
		freeComicsSeeAllTextview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RalbedexApplication.trackAnalitycsEvent(getActivity(), ConstantsStore.analitycs.actions.SEE_ALL_FREE_CLICK);
				StoreActivity.loadFakeGenreFromServer("FREE", getActivity(), new FakeGenreDetailFragment(), FakeGenreDetailFragment.TAG);
			}
		});
		TextView freeUpperTitleView = freeContainer.findViewById(R.id.comic_issue_detail_bottom_line_uppertitle_view);
		freeUpperTitleView.setText(R.string.free_string);
		freeRecyclerView = freeContainer.findViewById(R.id.store_homestore_recycler_view_container);
		SnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
		snapHelper.attachToRecyclerView(freeRecyclerView);
		freeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		freeRecyclerView.addItemDecoration(comicDetailItemDecoratorHorizontal);


		View staticContainer = view.findViewById(R.id.store_homestore_static_container);
		TextView staticComicsSeeAllTextview = staticContainer.findViewById(R.id.comic_commons_line_see_all_textview);
		// Same pattern again with the "STATICS" key. Here the event name is a literal string
		// rather than a constants entry.
		staticComicsSeeAllTextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RalbedexApplication.trackAnalitycsEvent(getActivity(), "SeeAllStaticClick");
				StoreActivity.loadFakeGenreFromServer("STATICS", getActivity(), new FakeGenreDetailFragment(), FakeGenreDetailFragment.TAG);
			}
		});
		staticUpperTitleView = staticContainer.findViewById(R.id.comic_issue_detail_bottom_line_uppertitle_view);
		staticUpperTitleView.setText(R.string.statics_container_title);
		SnapHelper staticSnapHelper = new GravitySnapHelper(Gravity.START);
		staticRecyclerView = staticContainer.findViewById(R.id.store_homestore_recycler_view_container);
		staticSnapHelper.attachToRecyclerView(staticRecyclerView);
		staticRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		staticRecyclerView.addItemDecoration(comicDetailItemDecoratorHorizontal);
		
		// rootView here is the same view passed in as view, since onCreateView returned it.
		LinearLayout allSeriesContainer = rootView.findViewById(R.id.store_homestore_allseries_container);
		
		TextView seriesSeeAllTextview = allSeriesContainer.findViewById(R.id.comic_commons_line_see_all_textview);
		seriesSeeAllTextview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RalbedexApplication.trackAnalitycsEvent(getActivity(), ConstantsStore.analitycs.actions.SEE_ALL_SERIES_CLICK);
				// Unlike the other rows, this one commits AllSeriesFragment directly, with no
				// bundle and no genre load.
				FragmentsController fragmentsController = ((StoreActivity)getActivity()).getFragmentsController();
				fragmentsController.commitFragment(new AllSeriesFragment(), AllSeriesFragment.TAG);
			}
		});
		
		TextView allSeriesUpperTitleView = allSeriesContainer.findViewById(R.id.comic_issue_detail_bottom_line_uppertitle_view);
		allSeriesUpperTitleView.setText(R.string.all_series);
		seriesRecyclerView = allSeriesContainer.findViewById(R.id.store_homestore_recycler_view_container);
		SnapHelper seriesSnapHelper = new GravitySnapHelper(Gravity.START);
		seriesSnapHelper.attachToRecyclerView(seriesRecyclerView);
		seriesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		seriesRecyclerView.addItemDecoration(comicDetailItemDecoratorHorizontal);
	}

	/**
	 * Runs after every load callback and decides what to show. An exception or bad response from
	 * any section takes precedence and shows the error page. If both flags are set, both error
	 * pages are shown. Otherwise the content is drawn only on the call that finds all five loaded
	 * flags set. Earlier calls do nothing, so the last section to arrive triggers the draw. Once an
	 * error page or another screen has replaced this one, later calls do nothing either.
	 */
	private void drawViewOrExceptionIfDataIsReady(final LayoutInflater inflater, ViewGroup container, View rootView) {
				// Load callbacks can arrive after the fragment has left its activity. Everything
				// below needs getActivity() and getStoreActivity(), so it stops here.
				if(!isAdded()) {
					return;
				}
				if(webServicesLoadResult.isException() || webServicesLoadResult.isBadResponse()) {
					// The dialog is closed before the error page appears, whichever error flag is
					// set.
					getStoreActivity().closeDialog();
					if(webServicesLoadResult.isException()) {
						StoreTemplateUtils.showGeneralErrorPage(getActivity(), HomeStoreFragment.TAG, webServicesLoadResult.getExceptionOccurred(), null);						
					}
					if(webServicesLoadResult.isBadResponse()) {
						StoreTemplateUtils.showGeneralErrorPage(getActivity(), HomeStoreFragment.TAG, null, "BadResponse Received ");						
					}
				} else {
					// Draw only once every section has been loaded
					if(webServicesLoadResult.hasBeenLoadedHighLights() && 
							webServicesLoadResult.hasBeenLoadedNews() &&
							webServicesLoadResult.hasBeenLoadedFreeComics() &&
							webServicesLoadResult.hasBeenLoadedAllSeries() &&
							webServicesLoadResult.hasBeenLoadedStatic()) {
						drawUpperVideoView(rootView);
						drawHighlights();
						drawNews();
						drawFree();
						drawAllSeries();
						drawStatic();
						// The visibility swap comes only after every adapter and the pager are
						// set, so a half-filled screen is never shown.
						onloadingContainerView.setVisibility(View.GONE);
						realContentLoadedContainerView.setVisibility(View.VISIBLE);
						getStoreActivity().closeDialog();
						
						Log.d(HomeStoreFragment.class.getSimpleName(), "The runOnUiThread that draw the interfaces is showingWaitDialog");
					}
				}
	}

	/**
	 * Sizes the pager to the full screen width, with a height of 0.528 of that width. For example,
	 * 1080 px wide gives (int)(1080 × 0.528) = (int)570.24 = 570 px high. It then sets the adapter
	 * and starts the slide loop.
	 */
	private void drawHighlights() {
		ViewPager viewPager = rootView.findViewById(R.id.store_homestore_highlights_view_pager); 

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewPager.getLayoutParams();

		DisplayMetrics metrics = new DisplayMetrics();
		// If the fragment has no activity, the metrics stay zero, so both the width and the height
		// become 0.
		if(getActivity() != null){
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		layoutParams.width = metrics.widthPixels;
		layoutParams.height = (int)((layoutParams.width) * 0.528); 
		
		viewPager.setLayoutParams(layoutParams);
		// Keeps two pages on each side of the current one alive, so the slide does not rebuild
		// pages that are close by.
		viewPager.setOffscreenPageLimit(2);


		// The adapter receives the screen width along with the list and the shared click listener.
		HighLightsPagerAdapter highLightsPagerAdapter = new HighLightsPagerAdapter(highlightsArrayList, metrics.widthPixels, iAdapterItemOnClick);
		viewPager.setAdapter(highLightsPagerAdapter);
		
		// A draw again in the same resume stops the earlier slide before starting its own.
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// The no-argument Handler binds to the looper of the calling thread, and that thread then
		// runs the slide runnable.
		handler = new Handler();

		// Auto-slides the highlights, wrapping back to the first page after the last one
		final Runnable runnable = new Runnable() {

		    public void run() {
		    	// With 4 highlights, the pages go 0, 1, 2, 3 and then back to 0, each move
		    	// animated. With a single highlight, index 0 equals size − 1, so it stays on page
		    	// 0.
		    	if(viewPager.getCurrentItem() == highlightsArrayList.size() - 1) {
		    		viewPager.setCurrentItem(0, true);
		    	} else {
		    		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		    	}
		        // The runnable reposts itself, so the loop runs until
		        // removeCallbacksAndMessages(null) clears this handler.
		        handler.postDelayed(this, HIGHLIGHTS_SLIDE_TIME);
		    }
		};
		handler.postDelayed(runnable, HIGHLIGHTS_SLIDE_TIME);		
	}

	/**
	 * Sorts the list in place with AlphabeticalComparator, so the field itself stays sorted. A
	 * null list skips the sort and reaches the adapter unchanged.
	 */
	private void drawFree() {
		if(freeArrayList != null) {
			Collections.sort(freeArrayList, new AlphabeticalComparator());
		}
		freeRecyclerView.setAdapter(new HomeRecyclerViewAdapter(freeArrayList, iAdapterItemOnClick));
	}

	/**
	 * The static and news rows keep the order in which the data arrived. Only the free and
	 * all-series rows are sorted.
	 */
	private void drawStatic() {
		staticRecyclerView.setAdapter(new HomeRecyclerViewAdapter(staticArrayList, iAdapterItemOnClick));
	}

	private void drawNews() {
		newRecyclerView.setAdapter(new HomeRecyclerViewAdapter(newsArrayList, iAdapterItemOnClick));
	}
	
	/**
	 * Same in-place alphabetical sort as drawFree, with the same null handling.
	 */
	private void drawAllSeries() {
		if(allArrayList != null) {
			Collections.sort(allArrayList, new AlphabeticalComparator());
		}
		seriesRecyclerView.setAdapter(new HomeRecyclerViewAdapter(allArrayList, iAdapterItemOnClick));
	}

	/**
	 * Kept as a field so onResume can restart playback when the screen comes back.
	 */
	private VideoView upperVideoView;

	/**
	 * Acts only when the view exists and is VISIBLE. Otherwise nothing is loaded or played, but
	 * the field still holds the lookup result.
	 */
	private void drawUpperVideoView(View rootView) {
		upperVideoView = rootView.findViewById(R.id.store_homestore_upper_videoview);
		
		if(upperVideoView != null && upperVideoView.getVisibility() == View.VISIBLE) {
			if (getActivity() != null) {
				// Builds an android.resource URI from this package's name and the raw resource id,
				// which VideoView can play directly.
				final String videoPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.homestorevideo;
				final Uri homestoreVideoUri = Uri.parse(videoPath);
				upperVideoView.setVideoURI(homestoreVideoUri);
				
				MediaController mediaController = new MediaController(getActivity());
				// The controller is attached to the video view but set to GONE.
				mediaController.setVisibility(View.GONE);
				
				upperVideoView.setMediaController(mediaController);
										
				// Scales the video view height to keep the video's aspect ratio at full device width
				class VideoViewResizer {
					private void resize(VideoView upperVideoView, Uri homestoreVideoUri) {
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						// Reads a representative frame only to learn the video's pixel size. If no
						// frame is returned, the view keeps its layout height.
						retriever.setDataSource(getActivity(), homestoreVideoUri);
						
						Bitmap bmp = retriever.getFrameAtTime();
						if(bmp != null) {
							int videoHeight = bmp.getHeight();
							int videoWidth = bmp.getWidth();
							
							// For example, a 1920 × 1080 frame gives a factor of 1080 / 1920 =
							// 0.5625. On a 1080 px wide device, the height becomes (int)(1080 ×
							// 0.5625) = 607 px.
							double heightScaleFactor = videoHeight / ((double) videoWidth);
							int deviceWidth = DisplayUtils.getDisplayPxWidth(getActivity());
							int newScaledVideoViewHeight = (int) (deviceWidth * heightScaleFactor);
							
							ViewGroup.LayoutParams layoutParams = upperVideoView.getLayoutParams(); 
							layoutParams.height = newScaledVideoViewHeight;
							upperVideoView.setLayoutParams(layoutParams);
						}
					}
				}
				
				VideoViewResizer resizer = new VideoViewResizer();
				resizer.resize(upperVideoView, homestoreVideoUri);
				
				// Playback starts only after the height is set.
				startVideo();
			}
		}
	}

	/**
	 * The prepared listener is set before start, so the player loops once it is prepared. onResume
	 * also calls this when an existing video view is not playing.
	 */
	private void startVideo() {
		upperVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setLooping(true);
			}
		});

		upperVideoView.start();
	}

	/**
	 * For each of five sections, in this order (highlights, free, static, all series, news),
	 * builds a JSON-RPC client and a CacheJsonDao with the shared parser and a cache key. It then
	 * attaches a remote-data listener plus the shared bad-response and exception listeners, and
	 * loads from cache or from the network.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getStoreActivity().setTitle(R.string.app_name);

		// A new holder each resume, so every loaded flag starts false again.
		webServicesLoadResult = new WebServiceLoadResult();
		// Shared by all five DAOs. It records the flag and the exception, then runs the draw
		// check, which shows the general error page.
		CacheJsonDao.OnExceptionListener webServiceRequestExceptionListener = new CacheJsonDao.OnExceptionListener() {
			
			@Override
			public void onExceptionOccurred(JsonRpcClient jsonRpcClient, Exception e) {
				webServicesLoadResult.setException(true);
				webServicesLoadResult.setExceptionOccurred(e);
				drawViewOrExceptionIfDataIsReady(inflater, container, rootView);
			}
		};
		// Shared by all five DAOs. The response object is not kept, and the error page gets a
		// fixed message instead.
		CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {
			
			@Override
			public void onBadResponseReceived(JSONRPC2Response response) {
				webServicesLoadResult.setBadResponse(true);
				drawViewOrExceptionIfDataIsReady(inflater, container, rootView);
			}
		};
		
		String publicURL = WebServiceRemoteURL.getPublicURL();
		JsonRpcClient getHightLightComicsJsonRpcClient = new JsonRpcClient(publicURL, "getHightLightComics");
		// One parser instance turns every section's JSON into a Comic list.
		JsonComicListParser jsonComicListParser = new JsonComicListParser();
		CacheJsonDao<ArrayList<Comic>> highlightsCacheJsonDao = new CacheJsonDao<ArrayList<Comic>>(getActivity(), getHightLightComicsJsonRpcClient, jsonComicListParser, ConstantsStore.webservicecaches.GET_HIGHLIGHTS_COMICS_CACHE);
		highlightsCacheJsonDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {

			@Override
			public void onDataReceived(ArrayList<Comic> result) {
				// A null remote result keeps any list from an earlier load, but the section is
				// still marked as loaded.
				if(result != null) {
					highlightsArrayList = result;
				}
				webServicesLoadResult.setHasBeenLoadedHighLights(true);
				drawViewOrExceptionIfDataIsReady(inflater, container, rootView);
			}
		});
		highlightsCacheJsonDao.setOnBadResponseListener(onBadResponseListener);
		highlightsCacheJsonDao.setOnExceptionListener(webServiceRequestExceptionListener);

		// The cache is tried first, and when it exists no remote request is made for this section.
		// With no cache and no connection, only the no-connection page is shown, once, and the
		// sections after it are not loaded. The highlights flag then stays false, so the home
		// content is never drawn during this resume.
		if(!highlightsCacheJsonDao.existsCache()) {
			if(ConnectivityInfo.isConnectionAvailable(getActivity())) {
				highlightsCacheJsonDao.loadRemoteData();
			} else {
				StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), HomeStoreFragment.TAG);
				return;
			}
		} else {
			highlightsCacheJsonDao.asyncLoadCache(new CacheJsonDao.OnCacheDataLoadedListener<ArrayList<Comic>>() {

				@Override
				public void onCacheDataLoaded(ArrayList<Comic> cacheData) {
					// The cache path assigns the data without a null check, unlike the remote path
					// above.
					highlightsArrayList = cacheData;
					webServicesLoadResult.setHasBeenLoadedHighLights(true);
					drawViewOrExceptionIfDataIsReady(inflater, container, rootView);
				}
			});
		}

		// The free-comics request sends a named parameter map with "offset" set to 10. The
		// all-series and static requests do the same.
		JsonRpcClient getFreeComicsJsonRpcClient = new JsonRpcClient(publicURL, "getFreeComic");
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("offset", 10);
		getFreeComicsJsonRpcClient.setRequestParams(requestParams);
		CacheJsonDao<ArrayList<Comic>> freeComicsCacheJsonDao = new CacheJsonDao<ArrayList<Comic>>(getActivity(), getFreeComicsJsonRpcClient, jsonComicListParser, ConstantsStore.webservicecaches.GET_FREE_COMICS_CACHE);
		freeComicsCacheJsonDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {

			@Override
			public void onDataReceived(ArrayList<Comic> result) {
				if(result != null) {
					freeArrayList = result;
				}
				webServicesLoadResult.setHasBeenLoadedFreeComics(true);
				drawViewOrExceptionIfDataIsReady(inflater, container, rootView);
			}		
		});
		freeComicsCacheJsonDao.setOnExceptionListener(webServiceRequestExceptionListener);
		freeComicsCacheJsonDao.setOnBadResponseListener(onBadResponseListener);

		// Same cache-first rule as the highlights. If this returns, a load that has already
		// started may still call the draw check, but the flags for this section and the later ones
		// stay false, so the content is not drawn.
		if(!freeComicsCacheJsonDao.existsCache()) {
			if(ConnectivityInfo.isConnectionAvailable(getActivity())) {
				freeComicsCacheJsonDao.loadRemoteData();
			} else {
				StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), HomeStoreFragment.TAG);
				return;
			}		
		} else {
			freeComicsCacheJsonDao.asyncLoadCache(new CacheJsonDao.OnCacheDataLoadedListener<ArrayList<Comic>>() {
				@Override
				public void onCacheDataLoaded(ArrayList<Comic> cacheData) {
					freeArrayList = cacheData;
					webServicesLoadResult.setHasBeenLoadedFreeComics(true);
					drawViewOrExceptionIfDataIsReady(inflater, container, rootView);
				}
			});
		}

		JsonRpcClient staticSeriesComicsJsonRpcClient = new JsonRpcClient(publicURL, "getStaticComics");
		Map<String, Object> staticSeriesRequestParams = new HashMap<String, Object>();
		staticSeriesRequestParams.put("offset", 10);
		staticSeriesComicsJsonRpcClient.setRequestParams(staticSeriesRequestParams);
		CacheJsonDao<ArrayList<Comic>> staticSeriesCacheJsonDao = new CacheJsonDao<ArrayList<Comic>>(getActivity(), staticSeriesComicsJsonRpcClient, jsonComicListParser, ConstantsStore.webservicecaches.GET_STATIC_COMICS_CACHE);
		staticSeriesCacheJsonDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {
			@Override
			public void onDataReceived(ArrayList<Comic> result) {
				if(result != null) {
					// Both the remote path and the cache path also store the static list in
					// StoreActivity's static staticComic field.
					StoreActivity.staticComic = result;
					staticArrayList = result;
				}
				webServicesLoadResult.setHasBeenLoadedStatic(true);
				drawViewOrExceptionIfDataIsReady(inflater, container, rootView);
			}
		});
		staticSeriesCacheJsonDao.setOnExceptionListener(webServiceRequestExceptionListener);
		staticSeriesCacheJsonDao.setOnBadResponseListener(onBadResponseListener);

		if(!staticSeriesCacheJsonDao.existsCache()) {
			if(ConnectivityInfo.isConnectionAvailable(getActivity())) {
				staticSeriesCacheJsonDao.loadRemoteData();
			} else {
				StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), HomeStoreFragment.TAG);
				return;
			}
		} else {
			staticSeriesCacheJsonDao.asyncLoadCache(new CacheJsonDao.OnCacheDataLoadedListener<ArrayList<Comic>>() {
				@Override
				public void onCacheDataLoaded(ArrayList<Comic> cacheData) {
					StoreActivity.staticComic = cacheData;
					staticArrayList = cacheData;
					webServicesLoadResult.setHasBeenLoadedStatic(true);
					drawViewOrExceptionIfDataIsReady(inflater, container, rootView);
				}
			});
		}
		
		JsonRpcClient allSeriesComicsJsonRpcClient = new JsonRpcClient(publicURL, "getAllSeries");
		Map<String, Object> allSeriesRequestParams = new HashMap<String, Object>();
		allSeriesRequestParams.put("offset", 10);
		allSeriesComicsJsonRpcClient.setRequestParams(allSeriesRequestParams);
		CacheJsonDao<ArrayList<Comic>> allSeriesCacheJsonDao = new CacheJsonDao<ArrayList<Comic>>(getActivity(), allSeriesComicsJsonRpcClient, jsonComicListParser, ConstantsStore.webservicecaches.GET_ALL_SERIES_CACHE);
		allSeriesCacheJsonDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {
			
			@Override
			public void onDataReceived(ArrayList<Comic> result) {
				if(result != null) {
					allArrayList = result;
				}
				webServicesLoadResult.setHasBeenLoadedAllSeries(true);
				drawViewOrExceptionIfDataIsReady(inflater, container, rootView);
			}
		});
		allSeriesCacheJsonDao.setOnExceptionListener(webServiceRequestExceptionListener);
		allSeriesCacheJsonDao.setOnBadResponseListener(onBadResponseListener);
		
		if(!allSeriesCacheJsonDao.existsCache()) {
			if(ConnectivityInfo.isConnectionAvailable(getActivity())) {
				allSeriesCacheJsonDao.loadRemoteData();
			} else {
				StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), HomeStoreFragment.TAG);
				return;
			}
		} else {
			allSeriesCacheJsonDao.asyncLoadCache(new CacheJsonDao.OnCacheDataLoadedListener<ArrayList<Comic>>() {
				@Override
				public void onCacheDataLoaded(ArrayList<Comic> cacheData) {
					allArrayList = cacheData;
					webServicesLoadResult.setHasBeenLoadedAllSeries(true);
					drawViewOrExceptionIfDataIsReady(inflater, container, rootView);
				}
			});
		}

		// The news request is the only one besides the highlights that sends no parameters.
		JsonRpcClient getNewComicsJsonRpcClient = new JsonRpcClient(publicURL, "getNewComics");
		CacheJsonDao<ArrayList<Comic>> getNewComicsCacheJsonDao = new CacheJsonDao<ArrayList<Comic>>(getActivity(), getNewComicsJsonRpcClient, jsonComicListParser, ConstantsStore.webservicecaches.GET_NEW_COMICS_CACHE);
		getNewComicsCacheJsonDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {
			@Override
			public void onDataReceived(ArrayList<Comic> result) {
				if(result != null) {
					newsArrayList = result;
				}
				webServicesLoadResult.setHasBeenLoadedNews(true);
				drawViewOrExceptionIfDataIsReady(inflater, container, rootView);			
			}
		});

		getNewComicsCacheJsonDao.setOnExceptionListener(webServiceRequestExceptionListener);
		getNewComicsCacheJsonDao.setOnBadResponseListener(onBadResponseListener);

		if(!getNewComicsCacheJsonDao.existsCache()) {
			if(ConnectivityInfo.isConnectionAvailable(getActivity())) {
				getNewComicsCacheJsonDao.loadRemoteData();
			} else {
				StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), HomeStoreFragment.TAG);
				return;
			}
		} else {
			// Unlike the other four sections, the news cache is read synchronously with
			// getCacheData, so the draw check runs here inside onResume. If any asynchronous cache
			// load is still pending, its flag is false and this call draws nothing, leaving the
			// last arriving section to trigger the draw.
			newsArrayList = getNewComicsCacheJsonDao.getCacheData();
			webServicesLoadResult.setHasBeenLoadedNews(true);
			drawViewOrExceptionIfDataIsReady(inflater, container, rootView);	
		}

		// upperVideoView stays null until the first full draw. After that, coming back to this
		// screen restarts the existing view if it is not playing.
		if(upperVideoView != null) {
			if(!upperVideoView.isPlaying()) {
				startVideo();
			}
		}
	}

	/**
	 * Removes every pending slide post, so the pager stops advancing while paused. The video is
	 * not stopped here.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Stops the highlights auto-slide
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

}
