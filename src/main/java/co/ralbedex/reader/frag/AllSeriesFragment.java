/*
 * Shows every comic series from the store as an alphabetically sorted list. onViewCreated builds
 * the RecyclerView and its adapter, then sets up a "getAllSeries" JSON-RPC request through
 * CacheJsonDao. Listeners handle received data, exceptions and bad responses, and each of the
 * three paths closes the wait dialog that was opened when the request started. Without a
 * connection no request is made, and a no-connection page is shown instead. onResume sets the
 * activity title each time the fragment comes back to the front.
 */
package co.ralbedex.reader.frag;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.ralbedex.reader.R;
import co.ralbedex.reader.ui.adapters.ComicDetailItemDecorator;
import co.ralbedex.reader.ui.adapters.DetailComicAdapter;
import co.ralbedex.reader.ui.utils.AlphabeticalComparator;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.comic.JsonComicListParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.net.utils.ConnectivityInfo;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A fragment representing to represent a detail list of the comics classified in 
 * the store by series term category.
 */
public class AllSeriesFragment extends AbstractStoreFragment {
    /**
     * Sent as the "offset" request parameter in onViewCreated.
     */
    private static final int GET_ALL = 0;

    /**
     * Protected tag identifier of this fragment.
     */
    protected static final String TAG = "tag_allseries_fragment";

    /**
     * The adapter that defines how to adapt the data provided to produce
     * a list of series collection of comics of the application.
     */
    private DetailComicAdapter adapter;

    /**
     * Empty public constructor, needed because the framework recreates fragments by reflection.
     */
    public AllSeriesFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstance) {
        return inflater.inflate(R.layout.comic_series_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.comic_detail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ComicDetailItemDecorator(getActivity()));
        // Receives the host StoreActivity that AbstractStoreFragment.onCreate stored; no header
        // row is shown.
        adapter = new DetailComicAdapter(DetailComicAdapter.TYPE_WITH_DESCRIPTION, getStoreActivity());
        adapter.setHasHeader(false);

        // set the adapter object to the RecyclerView
        recyclerView.setAdapter(adapter);

        final CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {

            @Override
            public void onExceptionOccurred(JsonRpcClient rpcClient, Exception e) {
                // Show a custom internal error page defined in the compound UI module editions and 
                // as a customizable dialog fragment object.
                StoreTemplateUtils.showGeneralErrorPage(getActivity(), TAG, e, null);
                // Closes the wait dialog that was shown when loadRemoteData started.
                getStoreActivity().closeDialog();
            }
        };

        final CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {

            @Override
            public void onBadResponseReceived(JSONRPC2Response jsonResponse) {
                // Stays empty when the response or its error object is missing, so the error page
                // still appears, only without details.
                String message = "";
                if (jsonResponse != null) {
                    JSONRPC2Error jsonrpc2Error = jsonResponse.getError();

                    message = jsonrpc2Error != null ? jsonrpc2Error.toString() : "";
                }
                StoreTemplateUtils.showGeneralErrorPage(getActivity(), TAG, null, message);
                getStoreActivity().closeDialog();
            }
        };

        String mainStoreURL = WebServiceRemoteURL.getPublicURL();
        // "getAllSeries" is the remote method called on the store's public URL.
        JsonRpcClient allSeriesComicsJsonRpcClient = new JsonRpcClient(mainStoreURL, "getAllSeries");
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("offset", GET_ALL); //return all
        allSeriesComicsJsonRpcClient.setRequestParams(requestParams);

        JsonComicListParser allSeriesJsonParser = new JsonComicListParser();
        // Combines the RPC client with JsonComicListParser so that results arrive as an
        // ArrayList<Comic>; the hosting activity is passed as the context.
        CacheJsonDao<ArrayList<Comic>> allSeriesCacheJsonDao = new CacheJsonDao<ArrayList<Comic>>(getActivity(), allSeriesComicsJsonRpcClient, allSeriesJsonParser);
        allSeriesCacheJsonDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {

            @Override
            public void onDataReceived(ArrayList<Comic> allSeriesList) {
                // Sorts in place before the list reaches the adapter, so the display order comes
                // from AlphabeticalComparator rather than from the server.
                Collections.sort(allSeriesList, new AlphabeticalComparator());
                adapter.setComics(allSeriesList);
                // A full refresh is used because the adapter's whole list is replaced.
                adapter.notifyDataSetChanged();
                getStoreActivity().closeDialog();
            }
        });

        allSeriesCacheJsonDao.setOnExceptionListener(onExceptionListener);
        allSeriesCacheJsonDao.setOnBadResponseListener(onBadResponseListener);

        // The wait dialog is shown only when a request is actually started; one of the three
        // listeners above closes it.
        if (ConnectivityInfo.isConnectionAvailable(getActivity())) {
            allSeriesCacheJsonDao.loadRemoteData();
            getStoreActivity().showWaitDialog();
        } else {
            StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), TAG);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume, which runs every time the fragment resumes, so the title is restored
        // when returning to this screen.
        getStoreActivity().setTitle(getActivity().getString(R.string.all_series));
    }
}
