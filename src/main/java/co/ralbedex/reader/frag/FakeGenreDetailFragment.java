/*
 * Lists the comics of a pseudo genre chosen by a string id, which must be one of FREE, NEW,
 * FAVOURITES or STATICS. onCreate reads the genre and the id and builds two refresh receivers.
 * onViewCreated maps the id to a JSON-RPC method, a cache file, a URL and a sort flag, then loads
 * the list through a CacheJsonDao into the adapter. Errors from the load are handled by shared
 * handlers that show the general error page and close the wait dialog. onResume sets the activity
 * title from the genre and registers the receivers, and onPause unregisters them.
 */
package co.ralbedex.reader.frag;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.account.AccountUtils;
import co.ralbedex.reader.bcast.comic.ComicDeletedFromDeviceBroadcastReceiver;
import co.ralbedex.reader.ui.adapters.ComicDetailItemDecorator;
import co.ralbedex.reader.ui.adapters.DetailComicAdapter;
import co.ralbedex.reader.ui.utils.AlphabeticalComparator;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.download.ComicContentReadyToReadBroadcastReceiver;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.ComicGenre;
import co.ralbedex.sdk.store.models.comic.JsonComicListParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.net.utils.ConnectivityInfo;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FakeGenreDetailFragment extends AbstractStoreFragment {

	/**
	 * Tag passed to the error-page helpers called from this fragment.
	 */
	public static final String TAG = "tag_freefake_genredetail_fragment";
	
	/**
	 * Sent as the "offset" parameter, and only by the FREE and STATICS requests.
	 */
	private static final int GET_ALL = 0; //put 0 in order to get all the items in db
	
	/**
	 * Read only in onResume, where its title becomes the activity title.
	 */
	private ComicGenre comicGenre;
	
	/**
	 * Drives the switch in onViewCreated. A value outside the four cases throws there, and a null
	 * value makes the switch on a String throw NullPointerException.
	 */
	private String fakeGenreStringId;
	
	private DetailComicAdapter adapter;
	
	/**
	 * Set by the switch and read in the data callback. It is true for FREE and FAVOURITES and
	 * false for NEW and STATICS.
	 */
	private boolean alphabeticalOrder;
	
	private ComicContentReadyToReadBroadcastReceiver comicReadyToReadBroadcastReceiver;
	private IntentFilter comicReadyToReadIntentFilter;
	private ComicDeletedFromDeviceBroadcastReceiver comicDeletedFromDeviceBroadcastReceiver;
	private IntentFilter comicDeletedFromDeviceIntentFilter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments stop the fragment here. Missing values inside the arguments are not
		// checked at this point.
		if (getArguments() != null) {
			comicGenre = (ComicGenre) getArguments().getSerializable(ConstantsStore.intentKeys.COMIC_GENRE_OBJECT);
			fakeGenreStringId = getArguments().getString(ConstantsStore.intentKeys.FAKE_GENRE_STRING_ID);
		} else {
			throw new UnsupportedOperationException("a comicGenre parameter is needed!");
		}
		
		//Handler for comic ready to read event
		comicReadyToReadIntentFilter = new IntentFilter(ComicContentReadyToReadBroadcastReceiver.ON_COMIC_READY_TO_READ);
		// Any ready-to-read event reloads the adapter's data, whatever the comic id.
		comicReadyToReadBroadcastReceiver = new ComicContentReadyToReadBroadcastReceiver() {
			@Override
			protected void onComicReadyToRead(Long comicReadyId) {
				adapter.refreshData(getActivity());
			}
		};
		
		//Handler for comic deleted from device event
		comicDeletedFromDeviceIntentFilter = new IntentFilter(ComicDeletedFromDeviceBroadcastReceiver.ON_COMIC_DELETED_FROM_DEVICE);
		// Any deletion event reloads the adapter's data in the same way.
		comicDeletedFromDeviceBroadcastReceiver = new ComicDeletedFromDeviceBroadcastReceiver() {

			@Override
			protected void onComicDeletedFromDevice(Context context, Intent intent, Comic comic) {
				adapter.refreshData(getActivity());
			}
		};
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstance) {
		return inflater.inflate(R.layout.comic_series_layout, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//Find list
		RecyclerView recyclerView = view.findViewById(R.id.comic_detail_list);
		//Set the layout
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		//Set the item decorator
		recyclerView.addItemDecoration(new ComicDetailItemDecorator(getActivity()));
		
		// No header is enabled, so comic rows start at position 0.
		adapter = new DetailComicAdapter(DetailComicAdapter.TYPE_WITH_BUTTONS, getStoreActivity());
		
		recyclerView.setAdapter(adapter);
		
		//Handler to exception
		CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {
			
			@Override
			public void onExceptionOccurred(JsonRpcClient client, Exception exception) {
				StoreTemplateUtils.showGeneralErrorPage(getActivity(),
						TAG,
						exception,
						null);
				getStoreActivity().closeDialog();
			}
		};
		
		//Handler to bad data
		CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {
			
			@Override
			public void onBadResponseReceived(JSONRPC2Response response) {
				String errorMsg = "";
				if (response != null)  {
					if (response.getError() != null) {
						errorMsg = response.getError().toString();
					}
				}
				StoreTemplateUtils.showGeneralErrorPage(getActivity(),
						TAG,
						null,
						errorMsg);
				getStoreActivity().closeDialog();
			}
		};
		
		// The default endpoint is public. Only the FAVOURITES case replaces it.
		String wsCacheUrl = WebServiceRemoteURL.getPublicURL();
		String serviceName = null;
		String wsCacheFile = null;
		
		// Example trace: "NEW" selects getNewComics, the new-comics cache file, the public URL and
		// no sorting, so the rows stay in server order.
		switch (fakeGenreStringId) {
		case "FREE":
			serviceName = "getFreeComic";
			wsCacheFile = ConstantsStore.webservicecaches.GET_FREE_COMICS_CACHE;
			alphabeticalOrder = true;
			break;
		case "NEW":
			serviceName = "getNewComics";
			wsCacheFile = ConstantsStore.webservicecaches.GET_NEW_COMICS_CACHE;
			alphabeticalOrder = false;
			break;
		case "FAVOURITES":
			serviceName = "getFavouriteComics";
			wsCacheFile = ConstantsStore.webservicecaches.GET_FAVOURITES_COMICS_CACHE;
			
			//Changing the web service url with a pvt url
			String authToken = AccountUtils.getCachedAuthToken(getActivity(),
					ConstantsStore.account.AUTHTOKEN_TYPE);
			wsCacheUrl = WebServiceRemoteURL.getPrivateURL(authToken);
			
			alphabeticalOrder = true;
			break;
		case "STATICS":
			serviceName = "getStaticComics";
			wsCacheFile = ConstantsStore.webservicecaches.GET_STATIC_COMICS_CACHE;
			alphabeticalOrder = false;
			break;
		// An unknown id throws before any request object is built, so nothing is loaded.
		default:
			throw new UnsupportedOperationException(FakeGenreDetailFragment.class.getSimpleName() + " fragment can be call" + 
					" only with a fake genreStringId, found " + fakeGenreStringId);
		}
		
		JsonRpcClient jsonClient = new JsonRpcClient(wsCacheUrl, serviceName);
		
		// The NEW and FAVOURITES requests go out without any request parameters.
		if (fakeGenreStringId.equals("FREE") || fakeGenreStringId.equals("STATICS")) { //the free and static fake genres need an offset param 
			Map<String, Object> requestParams = new HashMap<String, Object>();
			//offset param
			requestParams.put("offset", GET_ALL);
			jsonClient.setRequestParams(requestParams);
		}
		
		JsonComicListParser jsonComicListParser = new JsonComicListParser();
		// Unlike a DAO built without one, this one is given the cache file chosen in the switch.
		CacheJsonDao<ArrayList<Comic>> getComicsJsonCacheDao = new CacheJsonDao<ArrayList<Comic>>(getActivity(),
				jsonClient,
				jsonComicListParser,
				wsCacheFile);
		
		getComicsJsonCacheDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {

            @Override
            public void onDataReceived(ArrayList<Comic> comicsList) {
            	// Sorting is done in place and only when the flag is set. NEW and STATICS keep the
            	// order the server sent.
            	if (alphabeticalOrder) {
            		Collections.sort(comicsList, new AlphabeticalComparator());
            	}
            	
                adapter.setComics(comicsList); 
                adapter.notifyDataSetChanged();
                // The dialog is closed only after the adapter has the new list.
                getStoreActivity().closeDialog();
            }
        });
		
		getComicsJsonCacheDao.setOnExceptionListener(onExceptionListener);
		getComicsJsonCacheDao.setOnBadResponseListener(onBadResponseListener);
		
		// When online, the load starts and the wait dialog is shown. When offline, the
		// no-connection page is shown and no request is sent.
		if (ConnectivityInfo.isConnectionAvailable(getActivity())) {
			getComicsJsonCacheDao.loadRemoteData();
			getStoreActivity().showWaitDialog();
		} else {
			StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), TAG);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		String title = null;
		// The genre title maps to the activity title. "favourites" in any letter case becomes
		// "favorites", "statics" becomes "static", and any other title is used unchanged.
		if (comicGenre.getGenreTitle().equalsIgnoreCase("favourites")) {
			title = "favorites";
		} else if (comicGenre.getGenreTitle().equalsIgnoreCase("statics")) {
			title = "static";
		} else {
			title = comicGenre.getGenreTitle();
		}
		getActivity().setTitle(title);
		
		//Registering handler for comic ready to read events
		getActivity().registerReceiver(comicReadyToReadBroadcastReceiver, comicReadyToReadIntentFilter);
		//Registering handler for comic deleted from device events
		getActivity().registerReceiver(comicDeletedFromDeviceBroadcastReceiver, comicDeletedFromDeviceIntentFilter);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// Releases the same two receivers that onResume registered, keeping the calls balanced
		// across pause and resume cycles.
		getActivity().unregisterReceiver(comicReadyToReadBroadcastReceiver);
		getActivity().unregisterReceiver(comicDeletedFromDeviceBroadcastReceiver);
	}
}
