/*
 * Lists every comic genre in a two-column grid below a banner ad, and opens a genre's detail
 * screen when it is tapped. The click handler built in onCreate puts the chosen ComicGenre into a
 * bundle and commits a new GenreDetailFragment through the store activity's fragments controller.
 * In onViewCreated a CacheJsonDao tied to a named cache fetches the genres over JSON-RPC. If that
 * cache exists, its data fills the grid at once; otherwise a remote load runs when a connection is
 * available, and its result is sorted before it is shown. Failures open error pages and close the
 * wait dialog, and the title is reset on each resume.
 */
package co.ralbedex.reader.frag;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.interfaces.IGenresListAdapterOnClick;
import co.ralbedex.reader.ui.adapters.GenresListAdapter;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.store.models.ComicGenre;
import co.ralbedex.sdk.store.models.genre.JsonGenresListParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.net.utils.ConnectivityInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.ArrayList;
import java.util.Collections;

public class GenresListFragment extends AbstractStoreFragment {
    /**
     * Passed with every error or no-connection page this fragment opens, and public so other code
     * can refer to it.
     */
    public static final String TAG = "tag_genreslist_fragment";

    /**
     * Built once in onCreate and given to whichever adapter onViewCreated creates, from the cache
     * or from the server.
     */
    private IGenresListAdapterOnClick adapterOnClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapterOnClick = new IGenresListAdapterOnClick() {
            @Override
            public void onClick(ComicGenre comicGenre) {
                Bundle bundle = new Bundle();
                // The genre is stored as a Serializable under the same key that
                // GenreDetailFragment reads in its onCreate, so the two must stay in step.
                bundle.putSerializable(ConstantsStore.intentKeys.COMIC_GENRE_OBJECT, comicGenre);

                // Each click makes a new detail fragment with its own bundle.
                getStoreActivity().getFragmentsController().commitFragment(
                        new GenreDetailFragment(),
                        GenreDetailFragment.TAG,
                        bundle);
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.genres_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loading banner ad
        AdView mAdView = view.findViewById(R.id.adView_genre);
        AdRequest adRequest;

        if("release".equals("debug")){
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String deviceId = (getStoreActivity().md5(android_id)).toUpperCase();

            adRequest = new AdRequest.Builder()
                    .addTestDevice(deviceId)
                    .build();
        }else{
            // A plain ad request with no test device set.
            adRequest = new AdRequest.Builder()
                    .build();
        }

        mAdView.loadAd(adRequest);

        RecyclerView recyclerView = view.findViewById(R.id.genres_list_recycler_view);

        // Fixed at two columns per row, so 7 genres fill three full rows and half of a fourth.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        /*
         * Obtains the screen dimensions, to be passed to the adapter.
         */
        DisplayMetrics metrics = new DisplayMetrics();
        // These metrics go to every genre adapter built below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Read once here; the value is used only when no cache exists.
        boolean isConnectionAvailable = ConnectivityInfo.isConnectionAvailable(getActivity());

        // ERROR HANDLING BLOCKS:
        CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {
            @Override
            public void onExceptionOccurred(JsonRpcClient client, Exception e) {
                StoreTemplateUtils.showGeneralErrorPage(getActivity(), TAG, e, null);
                getStoreActivity().closeDialog();
            }
        };

        CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {
            @Override
            public void onBadResponseReceived(JSONRPC2Response response) {
                // Starts empty so the error page always gets a non-null message, even when the
                // response or its error object is missing.
                String errorMessage = "";
                if (response != null) {
                    if (response.getError() != null) {
                        errorMessage = response.getError().toString();
                    }
                }
                StoreTemplateUtils.showGeneralErrorPage(getActivity(), TAG, null, errorMessage);
                getStoreActivity().closeDialog();
            }
        };

        // building a JsonRpcClient with our PUBLIC url
        String strRpcUrl = WebServiceRemoteURL.getPublicURL();
        JsonRpcClient jsonRpcClient = new JsonRpcClient(strRpcUrl, "getComicGenres");
        JsonGenresListParser jsonGenresListParser = new JsonGenresListParser();

        // Unlike the detail screen's DAO, this one is given a cache name, which is what
        // existsCache and getCacheData look up below.
        CacheJsonDao<ArrayList<ComicGenre>> cacheJsonComicGenresDao = new CacheJsonDao<ArrayList<ComicGenre>>(
                getActivity(),
                jsonRpcClient,
                jsonGenresListParser,
                ConstantsStore.webservicecaches.GET_COMIC_GENRES_CACHE);

        cacheJsonComicGenresDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<ComicGenre>>() {
            @Override
            public void onDataReceived(ArrayList<ComicGenre> result) {
                // Sorts in place by ComicGenre's natural order, so the list must be mutable;
                // cached data below is shown in the order getCacheData returns it.
                Collections.sort(result);
                GenresListAdapter genresListAdapter = new GenresListAdapter(result, adapterOnClick);
                // metrics and recyclerView are effectively final locals of onViewCreated, which is
                // what lets this anonymous listener use them.
                genresListAdapter.setMetrics(metrics);
                // A new adapter is set here because on this path no adapter exists until the data
                // arrives.
                recyclerView.setAdapter(genresListAdapter);
                getStoreActivity().closeDialog();
            }
        });

        // Both error listeners are attached before any load starts, so no failure goes unhandled.
        cacheJsonComicGenresDao.setOnExceptionListener(onExceptionListener);
        cacheJsonComicGenresDao.setOnBadResponseListener(onBadResponseListener);


        // getting the data from the CacheJsonDao, either from the cache or if no cache exists yet, from remote server
        //    note that connected devices only will be able to get fresh data
        if(cacheJsonComicGenresDao.existsCache()){
            GenresListAdapter genresListAdapter = new GenresListAdapter(cacheJsonComicGenresDao.getCacheData(), adapterOnClick);
            genresListAdapter.setMetrics(metrics);
            recyclerView.setAdapter(genresListAdapter);

        }else{
            // Only a missing cache triggers a remote load, and only with connectivity; the data or
            // error listeners close the wait dialog again.
            if(isConnectionAvailable){
                cacheJsonComicGenresDao.loadRemoteData();
                getStoreActivity().showWaitDialog(); // enable wait dialog
            }else{
                // With no cache and no connection, nothing can be shown, so the no-connection page
                // is opened.
                StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), TAG);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume, replacing the genre title a detail screen may have set.
        getActivity().setTitle(R.string.menu_genres_title);
    }
}
