/*
 * Shows one comic series: onCreate reads the series Comic from the arguments and builds two
 * broadcast receivers, and onViewCreated sets up a list with a header row and sends two JSON-RPC
 * requests to the public web service URL, both keyed by the series id. The "getSerieDetail" result
 * fills the header with title and story description, and the "getComicIssuesFromSerie" result
 * fills the rows sorted by issue number. Both requests share one exception handler and one
 * bad-response handler, and each of these shows the general error page and closes the store
 * activity's wait dialog. The receivers are registered in onResume and unregistered in onPause,
 * and they refresh the adapter when a comic becomes ready to read or is deleted from the device.
 */
package co.ralbedex.reader.frag;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.bcast.comic.ComicDeletedFromDeviceBroadcastReceiver;
import co.ralbedex.reader.ui.adapters.ComicDetailItemDecorator;
import co.ralbedex.reader.ui.adapters.DetailComicAdapter;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.download.ComicContentReadyToReadBroadcastReceiver;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.comic.IssueNumberComparator;
import co.ralbedex.sdk.store.models.comic.JsonComicListParser;
import co.ralbedex.sdk.store.models.comic.JsonComicSeriesParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.net.utils.ConnectivityInfo;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ComicSeriesDetailFragment extends AbstractStoreFragment {

	/**
	 * Tag passed to every StoreTemplateUtils error-page call made by this fragment.
	 */
	public static final String TAG = "tag_comicdetailfragment";

	/**
	 * Series whose id becomes the "id" parameter of both requests in onViewCreated.
	 */
	private Comic comicRequested;
	
	/**
	 * Assigned in onViewCreated, and both receivers and the remote callbacks write to it. The
	 * receivers are only registered from onResume, which runs after the view exists.
	 */
	private DetailComicAdapter adapter;
	
	/**
	 * Receiver and filter pairs are built once in onCreate and are only registered between
	 * onResume and onPause.
	 */
	private ComicContentReadyToReadBroadcastReceiver comicReadyToReadBroadcastReceiver;
	private IntentFilter comicReadyToReadIntentFilter;
	private ComicDeletedFromDeviceBroadcastReceiver comicDeletedFromDeviceBroadcastReceiver;
	private IntentFilter comicDeletedFromDeviceIntentFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		comicRequested = null;
		// Arguments that exist but hold no comic under COMIC_OBJECT stop the fragment here with an
		// exception.
		if (getArguments() != null) {
			comicRequested = (Comic)getArguments().getSerializable(ConstantsStore.intentKeys.COMIC_OBJECT);
			if (comicRequested == null) {
				throw new UnsupportedOperationException("comic argument is mandatory in the comic detail fragment");
			}
		}
		
		//Handler for comic ready to read event
		comicReadyToReadIntentFilter = new IntentFilter(ComicContentReadyToReadBroadcastReceiver.ON_COMIC_READY_TO_READ);
		// Every ready-to-read event, whatever the comic id, reloads the adapter's data through the
		// activity.
		comicReadyToReadBroadcastReceiver = new ComicContentReadyToReadBroadcastReceiver() {
			@Override
			protected void onComicReadyToRead(Long comicReadyId) {
				adapter.refreshData(getActivity());
			}
		};
		
		//Handler for comic deleted from device event
		comicDeletedFromDeviceIntentFilter = new IntentFilter(ComicDeletedFromDeviceBroadcastReceiver.ON_COMIC_DELETED_FROM_DEVICE);
		// Any deletion event, whatever the comic, reloads the adapter in the same way as the
		// ready-to-read handler.
		comicDeletedFromDeviceBroadcastReceiver = new ComicDeletedFromDeviceBroadcastReceiver() {

			@Override
			protected void onComicDeletedFromDevice(Context context, Intent intent, Comic comic) {
				adapter.refreshData(getActivity());
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Passing false leaves the view detached, because the fragment manager adds the returned
		// view to the container itself.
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
		
		// Rows carry action buttons. With the header on, position 0 is the series title and
		// description row that the detail callback refreshes through notifyItemChanged(0).
		adapter = new DetailComicAdapter(DetailComicAdapter.TYPE_WITH_BUTTONS,
				getStoreActivity());
		adapter.setHasHeader(true);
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
		
		// Both requests use this public endpoint and differ only in method name.
		String wsCacheUrl = WebServiceRemoteURL.getPublicURL();
		
		
		JsonRpcClient comicJsonRpc = new JsonRpcClient(wsCacheUrl, "getSerieDetail");
		
		// Request parameters hold only the series id, for example {"id": 42} for a series with id
		// 42.
		Map<String, Object> params = new HashMap<String, Object>();
		long comicId = comicRequested.getId();
		params.put("id", comicId);
		
		comicJsonRpc.setRequestParams(params);
		JsonComicSeriesParser jsonParser = new JsonComicSeriesParser();
		CacheJsonDao<Comic> comicDetailCacheDao = new CacheJsonDao<Comic>(getActivity(),
				comicJsonRpc, 
				jsonParser);
		
		// A detail result only changes the header. A null result is treated as an error and gets
		// the same error page and dialog close as a failure.
		comicDetailCacheDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<Comic>() {

			@Override
			public void onDataReceived(Comic remoteComicDetail) {
				
				if (remoteComicDetail != null) {
					adapter.setTitleHeader(remoteComicDetail.getTitle());
					adapter.setHeader(remoteComicDetail.getStoryDescription());
					adapter.notifyItemChanged(0);
				} else {
					Log.e(ComicSeriesDetailFragment.class.getSimpleName(), "Received a null comicDetail result from server!");
					StoreTemplateUtils.showGeneralErrorPage(getActivity(),
							TAG,
							null,
							"Received a null comicDetail result from server!");
					getStoreActivity().closeDialog();
				}
			}
        });
		
		comicDetailCacheDao.setOnExceptionListener(onExceptionListener);
		comicDetailCacheDao.setOnBadResponseListener(onBadResponseListener);
		
		// The detail request is sent only when online, with no wait dialog and no offline page of
		// its own. The issues request below handles both cases.
		if (ConnectivityInfo.isConnectionAvailable(getActivity())) {
			comicDetailCacheDao.loadRemoteData(false);
		} 
		
		//Getting issues
		JsonRpcClient issuesJsonRpc = new JsonRpcClient(wsCacheUrl, "getComicIssuesFromSerie");
		Map<String, Object> otherIssuesParams = new HashMap<String, Object>();
		otherIssuesParams.put("id", comicId);
		issuesJsonRpc.setRequestParams(otherIssuesParams);
		
		JsonComicListParser jsonComicListParser = new JsonComicListParser();
		CacheJsonDao<ArrayList<Comic>> comicIssuesCacheDao = new CacheJsonDao<ArrayList<Comic>>(getActivity(),
				issuesJsonRpc, 
				jsonComicListParser);
		
		comicIssuesCacheDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {

			@Override
			public void onDataReceived(ArrayList<Comic> issues) {
				// The dialog is closed before the null check, so the wait started with the issues
				// request ends even when the issues come back null.
				getStoreActivity().closeDialog();
				if (issues != null) {
					//Sorting
					Collections.sort(issues, new IssueNumberComparator());
					adapter.setComics(issues);
					adapter.notifyDataSetChanged();
				}
			}
        });
		
		comicIssuesCacheDao.setOnExceptionListener(onExceptionListener);
		comicIssuesCacheDao.setOnBadResponseListener(onBadResponseListener);
		
		// The wait dialog goes up only when the issues request is actually sent. When offline, the
		// no-connection page is shown instead.
		if (ConnectivityInfo.isConnectionAvailable(getActivity())) {
			comicIssuesCacheDao.loadRemoteData(false);
			getStoreActivity().showWaitDialog();
		} else {
			StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), TAG);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle("Series Detail");
		
		//Registering handler for comic ready to read events
		getActivity().registerReceiver(comicReadyToReadBroadcastReceiver, comicReadyToReadIntentFilter);
		//Registering handler for comic deleted from device events
		getActivity().registerReceiver(comicDeletedFromDeviceBroadcastReceiver, comicDeletedFromDeviceIntentFilter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The receivers are released in the same pair that onResume registered, which keeps
		// register and unregister calls balanced across pause and resume cycles.
		getActivity().unregisterReceiver(comicReadyToReadBroadcastReceiver);
		getActivity().unregisterReceiver(comicDeletedFromDeviceBroadcastReceiver);
	}
}
