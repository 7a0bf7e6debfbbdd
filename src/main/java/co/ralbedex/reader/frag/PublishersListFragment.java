/*
 * Shows a banner ad above a two-column grid of publishers, and opens a publisher's detail screen
 * when one is tapped. onCreate builds the tap handler first, so it exists by the time
 * onViewCreated hands it to a list adapter. onViewCreated fills the grid from the stored publisher
 * cache when one exists, and otherwise asks the server's "getPublishers" JSON-RPC method while a
 * wait dialog is shown. The data, exception and bad-response listeners each call closeDialog, so
 * every remote outcome closes that dialog.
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
import co.ralbedex.reader.interfaces.IPublishersListAdapterOnClick;
import co.ralbedex.reader.ui.adapters.PublishersListAdapter;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.store.models.Publisher;
import co.ralbedex.sdk.store.models.publisher.JsonPublisherListParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.net.utils.ConnectivityInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.ArrayList;
import java.util.Collections;

public class PublishersListFragment extends AbstractStoreFragment {

    public static final String TAG = "tag_publisherslist_fragment";

    /**
     * Built once in onCreate and shared by every adapter this fragment creates, whether from cache
     * or from the server.
     */
    private IPublishersListAdapterOnClick adapterOnClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapterOnClick = new IPublishersListAdapterOnClick() {
            @Override
            public void onClick(Publisher publisher) {

                Bundle bundle = new Bundle();
                // The publisher travels to the detail fragment as a Serializable under a shared
                // key, so the detail screen reads it back with that same key.
                bundle.putSerializable(ConstantsStore.intentKeys.PUBLISHER_OBJECT, publisher);
                getStoreActivity().getFragmentsController()
                                  .commitFragment(new PublisherDetailFragment(), PublisherDetailFragment.TAG, bundle);

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publishers_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //ADS
        AdView mAdView = view.findViewById(R.id.adView_publishers);

        // Create an ad request.
        AdRequest adRequest;
        if("release".equals("debug")){
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            String deviceId = getStoreActivity().md5(android_id).toUpperCase();
            adRequest = new AdRequest.Builder()
                    .addTestDevice(deviceId)
                    .build();

        }else{
            adRequest = new AdRequest.Builder().build();
        }

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        final RecyclerView recyclerView = view.findViewById(R.id.publishers_list_recycler_view);
        // Span count 2 lays the publishers out two per row.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(glm);

        // Screen metrics are read once here and given to each adapter through setMetrics; the
        // variable is final so the remote callback below can capture it.
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        boolean connected = ConnectivityInfo.isConnectionAvailable(getActivity());


        final CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {
            @Override
            public void onExceptionOccurred(JsonRpcClient jsonRpcClient, Exception e) {
                StoreTemplateUtils.showGeneralErrorPage(getActivity(), TAG, e, null);
                getStoreActivity().closeDialog();
            }
        };

        final CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {
            @Override
            public void onBadResponseReceived(JSONRPC2Response jsonrpc2Response) {
                String error = "";
                // A null response or a response without an error object leaves the error text
                // empty instead of throwing.
                if(jsonrpc2Response != null)if(jsonrpc2Response.getError() != null)error = jsonrpc2Response.getError().toString();
                StoreTemplateUtils.showGeneralErrorPage(getActivity(), TAG, null, error);
                getStoreActivity().closeDialog();
            }
        };

        String serverURL = WebServiceRemoteURL.getPublicURL();
        String method = "getPublishers";

        JsonRpcClient getPublishersRpcClient = new JsonRpcClient(serverURL, method);
        JsonPublisherListParser jsonPublisherListParser = new JsonPublisherListParser();

        // The cache name is one constant, so every opening of this screen reads and writes the
        // same publisher cache.
        final CacheJsonDao<ArrayList<Publisher>> cacheJsonPublishersDao = new CacheJsonDao<>(getActivity(), getPublishersRpcClient, jsonPublisherListParser, ConstantsStore.webservicecaches.GET_PUBLISHERS_CACHE);
        cacheJsonPublishersDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Publisher>>() {
            @Override
            public void onDataReceived(final ArrayList<Publisher> publishers) {
                // Sorts in place by Publisher's natural ordering; only lists from the server pass
                // through this sort, and cached lists are shown in the order getCacheData returns
                // them.
                Collections.sort(publishers);

                final PublishersListAdapter publishersListAdapter = new PublishersListAdapter(publishers, adapterOnClick);
                publishersListAdapter.setMetrics(metrics);

                recyclerView.setAdapter(publishersListAdapter);
                getStoreActivity().closeDialog();
            }
        });
        cacheJsonPublishersDao.setOnExceptionListener(onExceptionListener);
        cacheJsonPublishersDao.setOnBadResponseListener(onBadResponseListener);

        // Connectivity matters only when no cache exists; a stored cache is shown directly and no
        // server request is made.
        if (!cacheJsonPublishersDao.existsCache()) {

            if (connected) {
                cacheJsonPublishersDao.loadRemoteData();
                // The wait dialog stays up until one of the three listeners above calls
                // closeDialog.
                getStoreActivity().showWaitDialog();
            } else {
                StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), TAG);
            }

        } else {

            final PublishersListAdapter publishersListAdapter = new PublishersListAdapter(cacheJsonPublishersDao.getCacheData(), adapterOnClick);
            publishersListAdapter.setMetrics(metrics);

            recyclerView.setAdapter(publishersListAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the title on every resume restores it when the user comes back from the detail
        // screen.
        getActivity().setTitle(R.string.menu_publishers_title);

    }
}
