/*
 * Shows the detail page for one comic issue, chosen by a Comic object or an id passed in the
 * arguments, which onCreate reads once. On each resume it registers two broadcast receivers and
 * starts two JSON-RPC loads: one for the issue's detail and one for the series' other issues. When
 * the detail arrives, fillData fills the header and wires the favourite, download or price, read
 * and rating buttons. The receivers later flip the read and download or price buttons when this
 * comic's content arrives on the device or leaves it. The comic field stays null until the detail
 * arrives, and the receivers and the share action check it first.
 */
package co.ralbedex.reader.frag;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.RalbedexApplication;
import co.ralbedex.reader.account.AccountUtils;
import co.ralbedex.reader.bcast.comic.ComicDeletedFromDeviceBroadcastReceiver;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.reader.favourites.RemoveFavouriteComicResult;
import co.ralbedex.reader.favourites.SetAsFavouriteResult;
import co.ralbedex.reader.purchase.PurchaseType;
import co.ralbedex.reader.rating.RatingComicResult;
import co.ralbedex.reader.ui.adapters.ComicDetailItemDecoratorHorizontal;
import co.ralbedex.reader.ui.adapters.DetailComicAdapter;
import co.ralbedex.reader.ui.adapters.GravitySnapHelper;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.reader.ui.utils.TypeFaceUtils;
import co.ralbedex.reader.ui.widget.ExpandableRalbeDexTextView;
import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.download.ComicContentReadyToReadBroadcastReceiver;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.ComicPreview;
import co.ralbedex.sdk.store.models.comic.IssueNumberComparator;
import co.ralbedex.sdk.store.models.comic.JsonComicListParser;
import co.ralbedex.sdk.store.models.comic.JsonComicSeriesParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.net.utils.ConnectivityInfo;
import com.cylenix.sharing.ShareUtils;
import com.cylenix.utils.DisplayUtils;
import com.squareup.picasso.Picasso;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComicIssueFragment extends AbstractStoreFragment {

    /**
     * Passed to loadRemoteData for both loads started in onResume.
     */
    private static final boolean NO_CACHE = false;
    /**
     * Fragment tag passed to the error pages shown from this screen.
     */
    public static final String TAG = "tag_comicissuefragment";
    /**
     * Set once in onCreate and sent as the "id" parameter of both requests in onResume. It stays
     * null when the fragment has no arguments.
     */
    private Long requestedComicId;


    /**
     * Argument key used when only the numeric id is passed instead of a whole Comic.
     */
    public static final class intentKeys {
        public static final String COMIC_ID_REQUESTED = "COMIC_ID_REQUESTED";
    }

    private ImageView cover;
    private TextView title;
    private TextView staticOrDynamic;
    private TextView age;
    private TextView pages;
    private TextView languages;
    private ExpandableRalbeDexTextView summary;
    private TextView showMore;
    private TextView publisher;
    private TextView authors;
    private TextView genre;
    private View otherIssuesTitle;
    private DetailComicAdapter adapter;

    /**
     * Toggled by the show-more click before expandSummary reads it to pick the button label.
     */
    private boolean isHeaderExpanded;

    //header buttons
    private TextView addButton;
    private TextView priceButton;
    private TextView readButton;
    private TextView downloadButton;
    private RatingBar ratingBar;
    private View addContainer;
    private View readContainer;
    private View downloadContainer;
    private View priceContainer;
    private View ratingBarContainer;

    //preview images
    private ImageView preview1;
    private ImageView preview2;
    private ImageView preview3;

    private JsonFilesystemComicsDatabase comicsDatabase;
    private IntentFilter comicReadyToReadIntentFilter;
    private IntentFilter comicDeletedFromDeviceIntentFilter;
    private ComicContentReadyToReadBroadcastReceiver comicReadyToReadBroadcastReceiver;
    private ComicDeletedFromDeviceBroadcastReceiver comicDeletedFromDeviceBroadcastReceiver;
    /**
     * Last rating the user picked in the dialog, truncated to an int. It changes only on user
     * input, so pressing OK without touching the bar sends the previous value, which starts at 0.
     */
    private int rate;
    /**
     * Null until the getComicDetail result arrives in onResume, then replaced on every successful
     * load.
     */
    private Comic comic;
    /**
     * Both listeners are kept in fields so the favourite result callback can swap the add
     * container's click between them.
     */
    private View.OnClickListener addToFavoritesListener;
    private View.OnClickListener removeFromFavoritesListener;
    /**
     * True when fillData shows the download container, meaning the comic is on the device or in
     * the cloud; false when the price container stands in. The two receivers use it to pick which
     * button to update.
     */
    private boolean isDownloadButtonVisible;

    /**
     * Hides search and shows share while this page is in front.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Sharing only works once the detail has loaded. Either way the item still goes on to the
        // superclass, whose result is returned.
        if (item.getItemId() == R.id.action_share) {
            if (comic != null) {
                ShareUtils.shareContent(getActivity(), comic.getIssueShareUrl());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its share action lives in the activity's options menu.
        setHasOptionsMenu(true);
        // get mandatory data from arguments: we need read the id number
        requestedComicId = null;
        if (getArguments() != null) {
            // A serialized Comic takes precedence, and only its id is kept; the full detail is
            // always fetched again in onResume.
            Comic comicRequested = (Comic) getArguments().getSerializable(ConstantsStore.intentKeys.COMIC_OBJECT);

            if (comicRequested == null) {
                //only the comic id was passed
                requestedComicId = getArguments().getLong(intentKeys.COMIC_ID_REQUESTED);

                if (requestedComicId == 0) {
                    throw new UnsupportedOperationException(
                            "comic argument OR comic_id argument are mandatory in the comic detail fragment");
                }
            } else {
                //the whole comic object was passed
                requestedComicId = comicRequested.getId();
            }
        }

        //broadcast receivers
        comicReadyToReadIntentFilter =
                new IntentFilter(ComicContentReadyToReadBroadcastReceiver.ON_COMIC_READY_TO_READ);
        // Handles the broadcast sent when a comic's content is ready to read on the device.
        comicReadyToReadBroadcastReceiver = new ComicContentReadyToReadBroadcastReceiver() {
            @Override
            protected void onComicReadyToRead(Long comicReadyId) {
                // Another comic's download, such as one from the list below, only refreshes that list.
                if (comic == null || comic.getId() != comicReadyId) {
                    adapter.refreshData(getActivity());
                    return;
                }
                //change UI data
                readButton.setEnabled(true);
                readContainer.setEnabled(true);
                readButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read, 0, 0, 0);

                // Updates whichever button fillData made visible. Either way, its click now
                // removes the comic from the device, which matches the on-device branch of
                // fillData.
                if (isDownloadButtonVisible) {
                    downloadButton.setText(R.string.on_cloud);
                    downloadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cloud_upload_black_24dp, 0, 0, 0);
                    downloadContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getStoreActivity().onRemoveComicFromDevice(comic);
                        }
                    });
                } else {
                    priceButton.setText(R.string.on_cloud);
                    priceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cloud_upload_black_24dp, 0, 0, 0);
                    priceContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getStoreActivity().onRemoveComicFromDevice(comic);
                        }
                    });
                }
                // The list of other issues also reflects download state, so it is refreshed as
                // well.
                adapter.refreshData(getActivity());
            }
        };
        comicDeletedFromDeviceIntentFilter =
                new IntentFilter(ComicDeletedFromDeviceBroadcastReceiver.ON_COMIC_DELETED_FROM_DEVICE);
        // Only the shown comic's deletion changes its buttons; another one, such as one removed
        // from the list below, only refreshes that list.
        comicDeletedFromDeviceBroadcastReceiver = new ComicDeletedFromDeviceBroadcastReceiver() {
            @Override
            protected void onComicDeletedFromDevice(Context context, Intent intent, Comic deletedComic) {
                // Matching relies on Comic.equals rather than an id comparison.
                if (!deletedComic.equals(comic)) {
                    adapter.refreshData(getActivity());
                    return;
                }
                readButton.setEnabled(false);
                readContainer.setEnabled(false);
                readButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read_op, 0, 0, 0);

                // Mirrors the on-cloud branch of fillData: the label becomes "device" and the
                // click starts a download that reports progress on the same button.
                if (isDownloadButtonVisible) {
                    downloadButton.setText(R.string.device);
                    downloadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_system_update_black_24dp, 0, 0, 0);
                    downloadContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getStoreActivity().onDownloadComicClick(getActivity(), comic, downloadButton);
                        }
                    });
                } else {
                    priceButton.setText(R.string.device);
                    priceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_system_update_black_24dp, 0, 0, 0);
                    priceContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getStoreActivity().onDownloadComicClick(getActivity(), comic, priceButton);
                        }
                    });
                }
                adapter.refreshData(getActivity());
            }
        };

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.comic_issue_layout, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds every view that fillData and the receivers later change. It must run before
        // onResume, because the callbacks started there use these fields and the adapter.
        super.onViewCreated(view, savedInstanceState);

        // initizialize fixed views and members
        View itemContainer = view.findViewById(R.id.comic_issue_cover_container);
        cover = itemContainer.findViewById(R.id.detail_comic_cover);
        title = itemContainer.findViewById(R.id.detail_comic_title);
        staticOrDynamic = itemContainer.findViewById(R.id.detail_comic_static_or_dynamic);
        // Age and pages row, forced visible on this screen.
        View ageAndPage = itemContainer.findViewById(R.id.detail_comic_age_and_pages);
        ageAndPage.setVisibility(View.VISIBLE);
        age = itemContainer.findViewById(R.id.detail_comic_age);
        pages = itemContainer.findViewById(R.id.detail_comic_pages);

        addButton = itemContainer.findViewById(R.id.detail_comic_add);
        downloadButton = itemContainer.findViewById(R.id.detail_comic_download);
        priceButton = itemContainer.findViewById(R.id.detail_comic_price);
        readButton = itemContainer.findViewById(R.id.detail_comic_read);

        ratingBar = itemContainer.findViewById(R.id.ratingBar);

        languages = view.findViewById(R.id.comic_issue_languages);
        summary = view.findViewById(R.id.comic_issue_summary);
        showMore = view.findViewById(R.id.comic_detail_show_more);

        publisher = view.findViewById(R.id.comic_issue_publisher);
        authors = view.findViewById(R.id.comic_issue_author);
        genre = view.findViewById(R.id.comic_issue_genre);

        preview1 = view.findViewById(R.id.comic_issue_preview1);
        preview2 = view.findViewById(R.id.comic_issue_preview2);
        preview3 = view.findViewById(R.id.comic_issue_preview3);

        otherIssuesTitle = view.findViewById(R.id.comic_issue_other_issue_title);

        RecyclerView recyclerView = view.findViewById(R.id.comic_issue_other_issue);

        // The add, read, spacer and rating parts are forced visible; the download and price
        // containers keep their layout state until fillData shows exactly one of them.
        addContainer = itemContainer.findViewById(R.id.detail_comic_add_container);
        addContainer.setVisibility(View.VISIBLE);
        readContainer = itemContainer.findViewById(R.id.detail_comic_read_container);
        readContainer.setVisibility(View.VISIBLE);
        downloadContainer = itemContainer.findViewById(R.id.detail_comic_download_container);
        priceContainer = itemContainer.findViewById(R.id.detail_comic_price_container);
        View spacer = itemContainer.findViewById(R.id.spacer);
        spacer.setVisibility(View.VISIBLE);
        ratingBarContainer = itemContainer.findViewById(R.id.detail_comic_ratingBar_container);
        ratingBarContainer.setVisibility(View.VISIBLE);

        // Snaps the horizontal list of other issues so an item aligns to the start edge.
        SnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new ComicDetailItemDecoratorHorizontal(getActivity()));
        // Created here so that it already exists when the receivers registered in onResume call
        // refreshData on it.
        adapter = new DetailComicAdapter(DetailComicAdapter.TYPE_WITH_BUTTONS_SMALL,
                getStoreActivity());
        recyclerView.setAdapter(adapter);

        // Flips the flag first; expandSummary then reads the new value to choose the label.
        showMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHeaderExpanded = !isHeaderExpanded;
                expandSummary();
            }
        });

    }

    /**
     * Runs on every resume, so the database is rebuilt, the receivers are registered again and
     * both requests are repeated. onPause unregisters the receivers, which keeps each registration
     * paired with one unregistration.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("COMIC");
        comicsDatabase = new JsonFilesystemComicsDatabase(getActivity());
        //register broadcast receiver
        getActivity().registerReceiver(comicReadyToReadBroadcastReceiver, comicReadyToReadIntentFilter);
        getActivity().registerReceiver(comicDeletedFromDeviceBroadcastReceiver, comicDeletedFromDeviceIntentFilter);
        //comic
        CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {
            @Override
            public void onExceptionOccurred(JsonRpcClient jsonRpcClient, Exception e) {
                StoreTemplateUtils.showGeneralErrorPage(getActivity(), ComicIssueFragment.TAG, e, null);
                getStoreActivity().closeDialog();
            }
        };
        CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {
            @Override
            public void onBadResponseReceived(JSONRPC2Response response) {
                // Falls back to an empty message when the response or its error part is null.
                String errorMessage = "";
                if (response != null) {
                    if (response.getError() != null)
                        errorMessage = response.getError().toString();
                }
                StoreTemplateUtils.showGeneralErrorPage(getActivity(), ComicIssueFragment.TAG, null, errorMessage);
                getStoreActivity().closeDialog();
            }
        };
        String url;
        // Logged-in users get the private URL built from the cached auth token; everyone else gets
        // the public one.
        if (AccountUtils.isUserLoggedIn(getActivity())) {
            String token = AccountUtils.getCachedAuthToken(getActivity(), ConstantsStore.account.AUTHTOKEN_TYPE);
            url = WebServiceRemoteURL.getPrivateURL(token);
        } else {
            url = WebServiceRemoteURL.getPublicURL();
        }

        Log.d(ComicIssueFragment.class.getSimpleName(), "Constructing comicDetailJsonRpcClient for comic with id " + requestedComicId);
        // Requests this issue's detail by the id from the arguments.
        JsonRpcClient comicDetailJsonRpcClient = new JsonRpcClient(url, "getComicDetail");
        Map<String, Object> paramsComicDetail = new HashMap<>();
        paramsComicDetail.put("id", requestedComicId);

        comicDetailJsonRpcClient.setRequestParams(paramsComicDetail);
        JsonComicSeriesParser jsonComicDetailParser = new JsonComicSeriesParser();

        CacheJsonDao<Comic> getComicDetailCacheJsonDao =
                new CacheJsonDao<>(getActivity(), comicDetailJsonRpcClient, jsonComicDetailParser);
        getComicDetailCacheJsonDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<Comic>() {
            @Override
            public void onDataReceived(Comic result) {
                // A null result is handled like an error: error page plus closing the wait dialog.
                if (result != null) {
                    comic = result;
                    fillData();
                } else {
                    Log.e(ComicSeriesDetailFragment.class.getSimpleName(), "Received a null comicDetail result from server!");
                    StoreTemplateUtils.showGeneralErrorPage(getActivity(), ComicIssueFragment.TAG, null, "Received a null comicDetail result from server!");
                    getStoreActivity().closeDialog();
                }
            }
        });
        getComicDetailCacheJsonDao.setOnExceptionListener(onExceptionListener);
        getComicDetailCacheJsonDao.setOnBadResponseListener(onBadResponseListener);
        // Without a connection the detail is not requested; the no-connection page shown by the
        // second load covers both.
        if (ConnectivityInfo.isConnectionAvailable(getActivity())) {
            getComicDetailCacheJsonDao.loadRemoteData(NO_CACHE);
        }

        //other issues of the comic
        JsonRpcClient getComicIssuesJsonRpcClient = new JsonRpcClient(url, "getComicIssues");
        Map<String, Object> paramsSeries = new HashMap<>();
        paramsSeries.put("id", requestedComicId);
        paramsSeries.put("excludeCurrentComic", true);
        getComicIssuesJsonRpcClient.setRequestParams(paramsSeries);
        JsonComicListParser jsonComicListParser = new JsonComicListParser();

        CacheJsonDao<ArrayList<Comic>> getComicIssuesCacheJsonDao =
                new CacheJsonDao<>(getActivity(), getComicIssuesJsonRpcClient, jsonComicListParser);
        getComicIssuesCacheJsonDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {
            @Override
            public void onDataReceived(ArrayList<Comic> result) {

                // Sorted by issue number before display. An empty or null list hides the section
                // title instead of showing an empty row.
                if (result != null && result.size() > 0) {
                    Collections.sort(result, new IssueNumberComparator());
                    adapter.setHasHeader(false);
                    adapter.setComics(result);
                    adapter.notifyDataSetChanged();
                } else {
                    otherIssuesTitle.setVisibility(View.GONE);
                }
            }
        });
        getComicIssuesCacheJsonDao.setOnExceptionListener(onExceptionListener);
        getComicIssuesCacheJsonDao.setOnBadResponseListener(onBadResponseListener);
        // The no-connection page is shown only here, once for both requests.
        if (ConnectivityInfo.isConnectionAvailable(getActivity())) {
            getComicIssuesCacheJsonDao.loadRemoteData(NO_CACHE);
            Log.d(ComicIssueFragment.class.getName(), "--- in OnResume disabilitato showWaitDialog");
        } else {
            StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), ComicIssueFragment.TAG);
        }
    }


    /**
     * Undoes the registrations made in onResume, so the receivers only act while the page is
     * resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(comicReadyToReadBroadcastReceiver);
        getActivity().unregisterReceiver(comicDeletedFromDeviceBroadcastReceiver);
    }

    /**
     * Called only from the detail callback, with a non-null comic. It fills every header view,
     * wires each button's click by the comic's favourite, device and purchase state, and finally
     * closes the wait dialog.
     */
    private void fillData() {

        Picasso.with(getStoreActivity().getApplicationContext())
                .load(comic.getBannerUrl(ConstantsSDK.urls.FILESERVER_STATICS_URL))
                .placeholder(R.drawable.preview_cover)
                .into(cover);

        //preview
        final List<ComicPreview> comicPreviews = comic.getPreviews();
        // At most three previews are shown. For example, 5 previews fill all three slots, while 2
        // previews fill preview1 and preview2 and leave preview3 without an image or click.
        if (comicPreviews != null && comicPreviews.size() > 0) {

            ImageView[] previewsArray = new ImageView[]{preview1, preview2, preview3};

            for (int i = 0; i < Math.min(3, comicPreviews.size()); i++) {
                Picasso.with(getStoreActivity().getApplicationContext())
                        .load(comicPreviews.get(i).getUrlBanner(ConstantsSDK.urls.FILESERVER_STATICS_URL))
                        .placeholder(R.drawable.preview_cover)
                        .into(previewsArray[i]);

                // Copied into a final local so the click listener can capture the index.
                final int finalI = i;
                previewsArray[finalI].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //analytics data
                        RalbedexApplication.trackAnalitycsEvent(getActivity(), ConstantsStore.analitycs.actions.PREVIEW_COMIC_CLICK, comic.getTitle());

                        // Only previews with a non-empty video URL open anything. A URL ending in
                        // "jpg", in any case (for example ".../p1.JPG"), opens the image fragment;
                        // any other URL opens the video fragment.
                        if (comicPreviews.get(finalI).getUrlVideo(ConstantsSDK.urls.FILESERVER_STATICS_URL) != null
                                && !"".equals(comicPreviews.get(finalI).getUrlVideo(ConstantsSDK.urls.FILESERVER_STATICS_URL))) {
                            Bundle args = new Bundle();
                            args.putSerializable(ConstantsStore.intentKeys.COMIC_PREVIEW_OBJECT, comicPreviews.get(finalI));
                            if (comicPreviews.get(finalI).getUrlVideo(ConstantsSDK.urls.FILESERVER_STATICS_URL).toLowerCase().endsWith("jpg")) {
                                getStoreActivity().getFragmentsController().commitFragment(
                                        new ComicPreviewImageFragment(),
                                        ComicPreviewImageFragment.TAG, args);
                            } else {
                                getStoreActivity().getFragmentsController().commitFragment(
                                        new ComicPreviewVideoFragment(),
                                        ComicPreviewVideoFragment.TAG, args);
                            }
                        }
                    }
                });
            }
        }

        title.setText(comic.getTitle());
        // The static or dynamic label appears only when StoreActivity.staticComic is set.
        // Membership is decided by contains, and so by Comic.equals.
        if (StoreActivity.staticComic != null) {
            staticOrDynamic.setVisibility(View.VISIBLE);
            if (StoreActivity.staticComic.contains(comic)) {
                staticOrDynamic.setText(R.string.static_);
            } else {
                staticOrDynamic.setText(R.string.dinamic);
            }
        }
        age.setText(comic.getRatingAge());
        // For example, 24 pages shows "24 Pages".
        pages.setText(comic.getPagesNumber() + " Pages");
        languages.setText(comic.getLanguages());

        // measure the full and the collapsed summary height for the expand animation
        TextView textView = new TextView(getActivity());
        textView.setTypeface(TypeFaceUtils.getTypeFace(2));
        textView.setText(comic.getStoryDescription(), TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSize_medium));
        textView.setLineSpacing(getResources().getDimension(R.dimen.line_spacing_extra), 1);
        int wspec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getDisplayPxWidth(getActivity()),
                View.MeasureSpec.AT_MOST);
        int hspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(wspec, hspec);
        int full = textView.getMeasuredHeight();
        textView.setMaxLines(8);
        textView.measure(wspec, hspec);
        int portion = textView.getMeasuredHeight();
        // The collapsed and full heights must be set before the text, since the expandable view
        // animates between them.
        summary.setAnimationValues(portion, full);
        summary.setText(comic.getStoryDescription());

        // Show more is offered only when the last visible line is ellipsized. If the summary has
        // no layout yet, the check waits for the first global layout pass, and the listener then
        // removes itself so the check runs once.
        if (summary.getLayout() != null) {
            if (summary.getLayout().getEllipsisCount(summary.getLineCount() - 1) > 0) {
                showMore.setVisibility(View.VISIBLE);
            }
        } else {
            ViewTreeObserver vto = summary.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // removeOnGlobalLayoutListener exists from API 16, which is what this annotation
                // names.
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    if (summary.getLayout().getEllipsisCount(summary.getLineCount() - 1) > 0) {
                        showMore.setVisibility(View.VISIBLE);
                    }
                    summary.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        publisher.setText(comic.getPublisher().toString());
        authors.setText(comic.getAuthors());
        genre.setText(comic.getGenre().toString());

        //listener for the header buttons
        final CacheJsonDao.OnRemoteDataReceivedListener onRemoteDataReceivedListener = new CacheJsonDao.OnRemoteDataReceivedListener() {
            @Override
            public void onDataReceived(Object result) {
                if (result instanceof SetAsFavouriteResult) {
                    addButton.setText(R.string.remove);
                    addButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorites_remove, 0, 0, 0);
                    addContainer.setOnClickListener(removeFromFavoritesListener);
                } else if (result instanceof RemoveFavouriteComicResult) {
                    addButton.setText(R.string.add);
                    addButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorites, 0, 0, 0);
                    addContainer.setOnClickListener(addToFavoritesListener);
                }
            }
        };

        // Passed to both favourite calls; failures there leave the button unchanged.
        final CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {
            @Override
            public void onExceptionOccurred(JsonRpcClient jsonRpcClient, Exception e) {

            }
        };

        addToFavoritesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStoreActivity().onAddToFavorite(comic, onRemoteDataReceivedListener, onExceptionListener);

            }
        };

        removeFromFavoritesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStoreActivity().onRemoveFromFavorites(comic, onRemoteDataReceivedListener, onExceptionListener);
            }
        };

        // Initial favourite state comes from the server's detail result.
        if (comic.isFavourite()) {
            addButton.setText(R.string.remove);
            addButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorites_remove, 0, 0, 0);
            addContainer.setOnClickListener(removeFromFavoritesListener);
        } else {
            addButton.setText(R.string.add);
            addButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorites, 0, 0, 0);
            addContainer.setOnClickListener(addToFavoritesListener);
        }

        // Three cases decide the action button. If the comic is on the device, the download
        // container offers removal. If it is only in the cloud, the container offers a download to
        // the device. Otherwise the price container shows instead, and isDownloadButtonVisible is
        // false.
        if (comicsDatabase.isOnMyDeviceComic(comic)) {
            isDownloadButtonVisible = true;
            priceContainer.setVisibility(View.GONE);
            downloadContainer.setVisibility(View.VISIBLE);
            downloadButton.setText(R.string.on_cloud);
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cloud_upload_black_24dp, 0, 0, 0);
            downloadContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getStoreActivity().onRemoveComicFromDevice(comic);
                }
            });
        } else if (comicsDatabase.isOnCloudComic(comic)) {
            isDownloadButtonVisible = true;
            priceContainer.setVisibility(View.GONE);
            downloadContainer.setVisibility(View.VISIBLE);
            downloadButton.setText(R.string.device);
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_system_update_black_24dp, 0, 0, 0);
            downloadContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getStoreActivity().onDownloadComicClick(getActivity(), comic, downloadButton);
                }
            });
        } else {
            isDownloadButtonVisible = false;
            downloadContainer.setVisibility(View.GONE);
            priceContainer.setVisibility(View.VISIBLE);
            // Free comics show a download label on the price button; paid ones show the price.
            if (comic.isFree()) {
                priceButton.setText(R.string.download);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_black_24dp, 0, 0, 0);
                priceContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RalbedexApplication.trackAnalitycsEvent(getActivity(), ConstantsStore.analitycs.actions.FREE_COMIC_BUY_CLICK, comic.getTitle());

                        // The activity is told which view to update for a free download before the
                        // purchase flow starts; the paid path does not set it.
                        getStoreActivity().downloadingTextView = priceButton;
                        getStoreActivity().onPriceComicClick(getActivity(), comic, PurchaseType.FREE);
                    }
                });
            } else {
                // For example, a price of 1.99 shows "$ 1.99", depending on how getPrice formats
                // it.
                priceButton.setText(String.format("$ %s", comic.getPrice()));

                priceContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RalbedexApplication.trackAnalitycsEvent(getActivity(), ConstantsStore.analitycs.actions.NOT_FREE_COMIC_BUY_CLICK, comic.getTitle());

                        getStoreActivity().onPriceComicClick(getActivity(), comic, PurchaseType.NOT_FREE);
                    }
                });
            }
        }

        // Reading is enabled only when the comic's content is on this device. The comic-ready
        // receiver enables it later; its click is set here either way.
        readContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStoreActivity().onReadComicClick(comic);
            }
        });
        // Same device check as above, so reading is enabled exactly when the download container
        // offers removal.
        if (comicsDatabase.isOnMyDeviceComic(comic)) {
            readContainer.setEnabled(true);
            readButton.setEnabled(true);
            readButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read, 0, 0, 0);
        } else {
            readContainer.setEnabled(false);
        }

        ratingBar.setRating(comic.getRatingScore());
        // The rating dialog opens only for a logged-in user with the comic on the device; any
        // other click does nothing.
        ratingBarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountUtils.isUserLoggedIn(getActivity()) && comicsDatabase.isOnMyDeviceComic(comic)) {
                    showRatingDialog();
                }
            }
        });

        // Closes the wait dialog, which the detail error paths also close.
        getStoreActivity().closeDialog();

    }

    /**
     * Animates the summary between the heights set in fillData and sets the label from the flag
     * the click has already flipped.
     */
    private void expandSummary() {
        summary.toggleExpand();
        if (isHeaderExpanded) {
            showMore.setText(R.string.show_less);
        } else {
            showMore.setText(R.string.show_more);

        }
    }


    /**
     * Builds a non-cancelable rating dialog, so only its Cancel or OK button closes it. The local
     * ratingBar is the dialog's own bar, not the header field.
     */
    private void showRatingDialog() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.comic_issue_rating_dialog_layout, (ViewGroup) getView(), false);

        TextView title = (TextView) getActivity().getLayoutInflater().inflate(R.layout.comic_issue_rating_dialog_title, (ViewGroup) getView(), false);
        title.setText(R.string.rate_this_comic);

        RatingBar ratingBar = view.findViewById(R.id.comic_issue_rating_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    // Only user changes count. The cast drops any fraction, so 3.5 becomes 3.
                    rate = (int) rating;
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false)

                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK sends the current value of rate; Cancel sends nothing.
                        onRateComicIssue();


                    }
                })
                .setCustomTitle(title)
                .setView(view)
                .show();


    }

    /**
     * Sends the chosen rate for this comic. It always uses the private URL with the cached token,
     * which relies on the logged-in check made before the dialog opens. The parser ignores the
     * response body, so any response that is not an error counts as success.
     */
    private void onRateComicIssue() {
        getStoreActivity().showWaitDialog();

        JsonParser<RatingComicResult> jsonRatingCommentResultParser =
                new JsonParser<RatingComicResult>() {
                    @Override
                    public RatingComicResult parseJson(
                            String jsonResponseObjectString) throws Exception {

                        return new RatingComicResult();
                    }
                };

        String token = AccountUtils.getCachedAuthToken(getActivity(),
                ConstantsStore.account.AUTHTOKEN_TYPE);
        String url = WebServiceRemoteURL.getPrivateURL(token);
        JsonRpcClient jsonRpcClient = new JsonRpcClient(url,
                "rateComicIssue");
        Map<String, Object> params = new HashMap<>();
        params.put("comic_id", comic.getId());
        params.put("rate", rate);
        jsonRpcClient.setRequestParams(params);

        CacheJsonDao<RatingComicResult> rateComicCacheJsonDao = new CacheJsonDao<>(
                getActivity(), jsonRpcClient, jsonRatingCommentResultParser);
        rateComicCacheJsonDao.loadRemoteData();
        rateComicCacheJsonDao.setOnBadResponseListener(new CacheJsonDao.OnBadResponseListener() {
            @Override
            public void onBadResponseReceived(JSONRPC2Response jsonrpc2Response) {
                getStoreActivity().closeDialog();
                // Shows the server's error message and closes the wait dialog opened above.
                Toast.makeText(getActivity(), jsonrpc2Response.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        rateComicCacheJsonDao.setOnExceptionListener(new CacheJsonDao.OnExceptionListener() {
            @Override
            public void onExceptionOccurred(JsonRpcClient jsonRpcClient, Exception e) {
                getStoreActivity().closeDialog();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
            }
        });
        rateComicCacheJsonDao
                .setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<RatingComicResult>() {
                    @Override
                    public void onDataReceived(RatingComicResult result) {
                        // On success only the comic's user rating is stored; the header rating bar
                        // keeps the overall score.
                        comic.setRatingScoreUser(rate);
                        getStoreActivity().closeDialog();
                    }
                });

    }

}
