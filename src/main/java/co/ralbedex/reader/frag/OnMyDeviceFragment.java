package co.ralbedex.reader.frag;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.ralbedex.reader.R;
import co.ralbedex.reader.bcast.comic.ComicDeletedFromDeviceBroadcastReceiver;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.reader.ui.adapters.ComicDetailItemDecorator;
import co.ralbedex.reader.ui.adapters.DetailComicAdapter;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.store.db.LocalComicsDatabase;
import co.ralbedex.sdk.store.models.Comic;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Lists the comics stored on the device. The list is reloaded from the local JSON database on
 * every resume and trimmed live when a deletion broadcast arrives.
 */
public class OnMyDeviceFragment extends AbstractStoreFragment{
	
	private RecyclerView onMyDeviceRecyclerView;
	private TextView noOnMyDeviceComicsFoundTextview;
	
	private ArrayList<Comic> onMyDeviceComicList;
	
	private DetailComicAdapter adapter;
	
	public static final String TAG = "tag_onmydevicefragment";
	
	// Intent filter el cual se encarga de recibir las notificaciones en el broadcast cuando se ha eliminado un cómic de la lista personal 'mis cómics'
	IntentFilter comicDeletedFromDeviceIntentFilter = new IntentFilter(ComicDeletedFromDeviceBroadcastReceiver.ON_COMIC_DELETED_FROM_DEVICE);
	
	// Broadcast receiver que recibe el aviso de que un cómic se ha eliminado del dispositivo
	ComicDeletedFromDeviceBroadcastReceiver comicDeletedFromDeviceBroadcastReceiver = new ComicDeletedFromDeviceBroadcastReceiver() {
		// Removes the deleted comic using Comic's equals. When the last one goes, the list is
		// hidden and the empty-state text is shown instead of redrawing an empty adapter.
		@Override
		protected void onComicDeletedFromDevice (Context context, Intent intent, Comic comic) {
			// Quitamos el cómic de la lista en memoria (asumimos que el cómic existirá en ella ya que es su lista donde también la muestra y no otra)
			onMyDeviceComicList.remove(comic);
			if(onMyDeviceComicList.size() == 0){
				onMyDeviceRecyclerView.setVisibility(View.GONE);
				noOnMyDeviceComicsFoundTextview.setVisibility(View.VISIBLE);
			}else
				adapter.notifyDataSetChanged();
		}};
	
	private AdRequest adRequest;
	private AdView mAdView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mycomics_on_my_device_layout, container, false);
	}
	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		 // Look up the AdView as a resource and load a request.
		mAdView = view.findViewById(R.id.adView_my_comic);
		
		if("release".equals("debug")){
			String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
			String deviceId = getStoreActivity().md5(android_id).toUpperCase();
			adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
		}else{
			adRequest = new AdRequest.Builder().build();
		}
		noOnMyDeviceComicsFoundTextview = view.findViewById(R.id.no_on_my_device_comics_textview);
		onMyDeviceRecyclerView = view.findViewById(R.id.on_my_device_comics_recycler_view);
		onMyDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		onMyDeviceRecyclerView.addItemDecoration(new ComicDetailItemDecorator(getActivity()));
		adapter = new DetailComicAdapter(DetailComicAdapter.TYPE_WITH_NO_RATING_BAR, getStoreActivity());
		onMyDeviceRecyclerView.setAdapter(adapter);
	}
	
	/**
	 * Expects a non-null list. An empty one hides the list and reveals the empty-state text.
	 */
	private void drawOnMyDeviceList (ArrayList<Comic> onMyDeviceComicList) {
		if (onMyDeviceComicList.size() > 0){
			noOnMyDeviceComicsFoundTextview.setVisibility(View.GONE);
			onMyDeviceRecyclerView.setVisibility(View.VISIBLE);
			adapter.setComics(onMyDeviceComicList);
			adapter.notifyDataSetChanged();
		}else { // Mostramos un mensaje indicando que no hay cómics en esta pantalla
			onMyDeviceRecyclerView.setVisibility(View.GONE);
			noOnMyDeviceComicsFoundTextview.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		// The receiver is registered before the list is loaded. Receivers registered this way are
		// delivered on the main thread, so none is handled until this method returns and
		// onMyDeviceComicList is set.
		super.onResume();
		
		getActivity().setTitle(R.string.on_my_device_toolbar_title);
		// Registramos el broadcast
		getActivity().registerReceiver(comicDeletedFromDeviceBroadcastReceiver, comicDeletedFromDeviceIntentFilter);
		
    	// Cargamos la lista de cómics del dispositivo
		LocalComicsDatabase localComicsDatabase = new JsonFilesystemComicsDatabase (getActivity());
		try{
			onMyDeviceComicList = localComicsDatabase.loadOnMyDeviceComicList();
			// Dibujamos la vista con la lista de cómic con el comic adapter
			drawOnMyDeviceList(onMyDeviceComicList);
		}catch (Exception e) {
			StoreTemplateUtils.showGeneralErrorPage(getActivity(), TAG, e, null);
		}
		
		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
	}
	
	@Override
	public void onPause() {
		// Must stay paired with the registration in onResume. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		super.onPause();
		// Ya no queremos que los receivers se activen para eliminar un cómic
		getActivity().unregisterReceiver(comicDeletedFromDeviceBroadcastReceiver);
	}
}
