/*
 * Shows the comic series of one genre. When created it reads a ComicGenre from its arguments; once
 * its view exists it sizes and loads a full-width banner for that genre and asks the public
 * JSON-RPC service for the genre's series. A CacheJsonDao runs the call and reports back through
 * one of three listeners: parsed comics go into a vertical list adapter, while exceptions and bad
 * responses open a general error page. Each of the three listeners closes the store activity's
 * wait dialog, which is shown only when a request is actually started. The genre title becomes the
 * activity title on every resume.
 */
package co.ralbedex.reader.frag;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.ui.adapters.ComicDetailItemDecorator;
import co.ralbedex.reader.ui.adapters.DetailComicAdapter;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.ComicGenre;
import co.ralbedex.sdk.store.models.comic.JsonComicListParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.net.utils.ConnectivityInfo;
import com.squareup.picasso.Picasso;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GenreDetailFragment extends AbstractStoreFragment {
    /**
     * Passed with every error or no-connection page this fragment opens.
     */
    protected static final String TAG = "tag_genredetail_fragment";

    /**
     * Created empty in onViewCreated and filled later by the remote data listener, so the list
     * shows nothing until the series arrive.
     */
    private DetailComicAdapter adapter;

    /**
     * Set in onCreate from the arguments; onViewCreated and onResume both read it, so the fragment
     * cannot work without it.
     */
    private ComicGenre comicGenre;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required: a fragment created without any fails at once here rather than
        // later on a null genre.
        if (this.getArguments() != null) {
            // EXTRACTS THE PASSED PARAMETERS FOR THE COMICS LIST
            comicGenre = (ComicGenre) this.getArguments().getSerializable(ConstantsStore.intentKeys.COMIC_GENRE_OBJECT);
        } else {
            throw new UnsupportedOperationException("a comicGenre parameter is needed!");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstance) {
        return inflater.inflate(R.layout.genre_detail_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // LINEAR RECYCLERVIEW FOR COMICS LIST
        RecyclerView recyclerView = view.findViewById(R.id.genre_detail_comiclist_linear_container2);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ComicDetailItemDecorator(getActivity()));
        // Uses the adapter variant that shows each comic with its description, and turns its
        // header off for this list.
        adapter = new DetailComicAdapter(DetailComicAdapter.TYPE_WITH_DESCRIPTION, getStoreActivity());
        adapter.setHasHeader(false);
        recyclerView.setAdapter(adapter);

        // controls the size of the top image banner:
        ImageView genreTopBannerImageView = view.findViewById(R.id.genres_detail_top_imageview);

        // The real screen width is read so the banner can be scaled to fill it.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The cast relies on the ImageView sitting inside a LinearLayout; any other parent type
        // would throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) genreTopBannerImageView.getLayoutParams();
        layoutParams.width = metrics.widthPixels;
        // Height keeps a fixed ratio of 0.232 to the width: a 1080 px wide screen gives (int)(1080
        // * 0.232) = 250 px, since 250.56 is truncated.
        layoutParams.height = (int)(metrics.widthPixels * 0.232);

        genreTopBannerImageView.setLayoutParams(layoutParams);

        // The genre builds its banner URL from the static file server base, and Picasso loads it
        // into the resized view asynchronously.
        Picasso.with(getActivity().getApplicationContext())
          .load(comicGenre.getGenreBannerUrl(
                  ConstantsSDK.urls.FILESERVER_STATICS_URL)
          ).into(genreTopBannerImageView);

        // ERROR HANDLING BLOCKS:
        CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {
            @Override
            public void onExceptionOccurred(JsonRpcClient client, Exception e) {
                // The exception goes to the error page, and the wait dialog is closed so it does
                // not stay open over it.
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
        // The second argument names the remote method to call.
        JsonRpcClient jsonRpcClient = new JsonRpcClient(strRpcUrl, "getSeriesFromGenre");

        // parameters to our JSONRPC Method call:
        Map<String, Object> requestParams = new HashMap<>();
        // The genre id is the only parameter sent with the call.
        requestParams.put("id", comicGenre.getId());

        jsonRpcClient.setRequestParams(requestParams);
        JsonComicListParser jsonComicListParser = new JsonComicListParser();

        // Built without a cache name, and only loadRemoteData is called on it, so each view
        // creation requests the list from the server again.
        CacheJsonDao<ArrayList<Comic>> genreComicSeriesJsonCacheDao = new CacheJsonDao<ArrayList<Comic>>(
                getActivity(),
                jsonRpcClient,
                jsonComicListParser);

        genreComicSeriesJsonCacheDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {
            @Override
            public void onDataReceived(ArrayList<Comic> comicGenreSeriesList) {
                // The new list replaces the adapter contents, and notifyDataSetChanged redraws
                // every row.
                adapter.setComics(comicGenreSeriesList);

                adapter.notifyDataSetChanged();
                getStoreActivity().closeDialog();
            }
        });

        // All listeners are attached before loadRemoteData is called, so any result of the request
        // has a handler.
        genreComicSeriesJsonCacheDao.setOnExceptionListener(onExceptionListener);
        genreComicSeriesJsonCacheDao.setOnBadResponseListener(onBadResponseListener);

        if (ConnectivityInfo.isConnectionAvailable(getActivity())) {
            genreComicSeriesJsonCacheDao.loadRemoteData();
            // Only this branch opens the wait dialog, matching the closeDialog calls made by the
            // three listeners.
            getStoreActivity().showWaitDialog();
        } else {
            // Without connectivity no request is made and the no-connection page is shown instead.
            StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on each resume, so coming back to this screen from another restores the genre title.
        getActivity().setTitle(comicGenre.getGenreTitle());
    }
}
