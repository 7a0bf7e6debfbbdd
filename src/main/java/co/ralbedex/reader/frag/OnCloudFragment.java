package co.ralbedex.reader.frag;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.account.AccountUtils;
import co.ralbedex.reader.bcast.comic.ComicDeletedFromDeviceBroadcastReceiver;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.reader.ui.adapters.ComicDetailItemDecorator;
import co.ralbedex.reader.ui.adapters.DetailComicAdapter;
import co.ralbedex.reader.ui.utils.AlphabeticalComparator;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.download.ComicContentDownloadCanceledBroadcastReceiver;
import co.ralbedex.sdk.download.ComicContentDownloadsQueueManager;
import co.ralbedex.sdk.download.ComicContentReadyToReadBroadcastReceiver;
import co.ralbedex.sdk.store.db.CompleteComicsDatabase;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.comic.JsonComicListParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.net.utils.ConnectivityInfo;
import com.cylenix.widget.alert.AlertDialogUtils;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Muestra los cómics en la nube y permite refrescar su lista desde el WS deslizando hacia abajo.
 */
public class OnCloudFragment extends AbstractStoreFragment{
	
	/**
	 * Tag indicativo del fragment
	 */
	public static final String TAG = "tag_onclouddevicefragment";
	
	/**
	 * Filtro que indica acceso al cómic cuando ya ha sido descargado
	 */
	private IntentFilter comicReadyToReadIntentFilter;
	
	/**
	 * Receptor de mensaje en el cual se recibe que un cómic ya ha sido descargado y puede ser leído
	 */
	private ComicContentReadyToReadBroadcastReceiver comicReadyToReadBroadcastReceiver;

	/**
	 * Filtro que indica que la descarga de un cómic ha sido cancelada
	 */
	private IntentFilter comicDownloadCanceledIntentFilter;
	
	/**
	 * Receptor de mensajes en el cual se recibe que la descarga de un cómic ha sido cancelada.
	 */
	private ComicContentDownloadCanceledBroadcastReceiver comicDownloadCanceledBroadcastReceiver;
	
	/**
	 * Intent filter el cual se encarga de recibir las notificaciones en el broadcast cuando se ha eliminado un cómic de la lista personal 'mis cómics'
	 */
	private IntentFilter comicDeletedFromDeviceIntentFilter;
	
	/**
	 * Broadcast receiver que recibe el aviso de que un cómic se ha eliminado del dispositivo
	 */
	private ComicDeletedFromDeviceBroadcastReceiver comicDeletedFromDeviceBroadcastReceiver;
	
	private SwipeRefreshLayout swipeRefreshLayout;
	
	private TextView noOnCloudComicsFoundTextview;
	
	private RecyclerView recyclerView;
	private DetailComicAdapter adapter;
	
	private CompleteComicsDatabase comicsDatabase;
	
	/**
	 * Only builds the filters and receivers here; registration waits for onResume. Two of the
	 * callbacks use adapter, which onViewCreated assigns, so they depend on never being registered
	 * before the view exists.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup del broadcast receiver en el que va a llegar el advice de que un cómic ya ha sido descargado y está listo para usar
		comicReadyToReadIntentFilter = new IntentFilter(ComicContentReadyToReadBroadcastReceiver.ON_COMIC_READY_TO_READ);
		// Fires for any comic that becomes readable, whatever its id, and reloads the whole
		// adapter rather than a single row.
		comicReadyToReadBroadcastReceiver = new ComicContentReadyToReadBroadcastReceiver () {
			@Override
			protected void onComicReadyToRead (Long comicReadyId) {
				// Al recibir el aviso, recargamos la vista
				adapter.refreshData(getActivity());
			}};
		
		// Setup del broadcast receiver que va a recibir el cancelado de las descargas
		comicDownloadCanceledIntentFilter = new IntentFilter(ComicContentDownloadCanceledBroadcastReceiver.ON_COMIC_DOWNLOAD_REQUEST_CANCELED);
		comicDownloadCanceledBroadcastReceiver = new ComicContentDownloadCanceledBroadcastReceiver () {
			@Override
			protected void onComicDownloadCanceled (long comicId) {
				// Al recibir el aviso, mostramos un toast confirmando que se ha cancelado la descarga
				Toast.makeText(getActivity(), R.string.comic_canceled_confimation_message, Toast.LENGTH_LONG).show();
			}};
		
		// Preparamos el filtro y el receiver para cuando se elimina un cómic de la lista personal, donde hay que refrescar la lista
		comicDeletedFromDeviceIntentFilter = new IntentFilter(ComicDeletedFromDeviceBroadcastReceiver.ON_COMIC_DELETED_FROM_DEVICE);
		// Uses the same action string as the receiver in OnMyDeviceFragment, so a deletion reaches
		// whichever of the two screens is currently resumed.
		comicDeletedFromDeviceBroadcastReceiver = new ComicDeletedFromDeviceBroadcastReceiver() {
			@Override
			protected void onComicDeletedFromDevice (Context context, Intent intent, Comic comic) {
				// Al eliminarse un cómic, refrescamos la vista del adapter
				adapter.refreshData(getActivity());
			}};
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mycomics_on_cloud_layout, container, false);
	}
	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Obtenemos el textview en el que cargaremos un mensaje indicando que no hay cómics en esta vista
		noOnCloudComicsFoundTextview = view.findViewById(R.id.no_on_cloud_comics_textview);
		
		// Obtenemos el listview y preparamos el adapter
		recyclerView = view.findViewById(R.id.on_cloud_comics_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new DetailComicAdapter(DetailComicAdapter.TYPE_ON_CLOUD, getStoreActivity());
		recyclerView.addItemDecoration(new ComicDetailItemDecorator(getActivity()));
		recyclerView.setAdapter(adapter);
		
		// Inicializamos la base de datos de cómics
		comicsDatabase = new JsonFilesystemComicsDatabase(getActivity());
		
		// Configuramos el swipe layout para el refresco de la lista
		swipeRefreshLayout = view.findViewById(R.id.on_cloud_swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(
			    new SwipeRefreshLayout.OnRefreshListener() {
			        @Override public void onRefresh() {
			        	OnCloudFragment.this.onRefreshOnCloudComics();
			        }
			    });
	}
	
	/**
	 * Runs on every return to the screen, so the list is redrawn from the in-memory cache each
	 * time. The receivers are active only between here and onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		getActivity().setTitle(R.string.on_cloud_toolbar_title);

		// Cargamos los cómics en la nube desde la caché en memoria
		try {
			// Any exception in this block, including a null StoreActivity.inMemoryComicsDatabase,
			// ends in the general error page instead of a crash. The receivers below are still
			// registered in that case.
			ArrayList<Comic> onCloudComicList = StoreActivity.inMemoryComicsDatabase.getInMemoryOnCloudComics();
			// Sorts the returned list in place, so the order shown matches the order that
			// onDataReceived persists.
			Collections.sort(onCloudComicList, new AlphabeticalComparator());
			
			// Dibujamos la vista con la lista de cómic con el comic adapter
			drawComicListView (onCloudComicList);
		}catch (Exception e) {
			StoreTemplateUtils.showGeneralErrorPage(getActivity(), OnCloudFragment.TAG, e, null);
		}
		
		// Registramos los receivers de cómic listo para leer y de descarga cancelada
		getActivity().registerReceiver (comicReadyToReadBroadcastReceiver, comicReadyToReadIntentFilter);
		getActivity().registerReceiver (comicDownloadCanceledBroadcastReceiver, comicDownloadCanceledIntentFilter);
		// Registramos el broadcast para que cuando se quiera eliminar un cómic la lista se refresque para no mostrarlo
		getActivity().registerReceiver(comicDeletedFromDeviceBroadcastReceiver, comicDeletedFromDeviceIntentFilter);
	}

	
	/**
	 * Mirrors the three registrations in onResume one for one. Android throws
	 * IllegalArgumentException when unregistering a receiver that is not registered, so adding or
	 * removing a receiver needs the same change on both sides.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		// Dejamos de recibir el advice de un cómic ya descargado
		getActivity().unregisterReceiver(comicReadyToReadBroadcastReceiver);
		// Dejamos de recibir el broadcast de la cancelación de descargas de la cola de descarga
		getActivity().unregisterReceiver(comicDownloadCanceledBroadcastReceiver);

		// Ya no queremos que los receivers se activen para eliminar un cómic
		getActivity().unregisterReceiver(comicDeletedFromDeviceBroadcastReceiver);
	}
	
	/**
	 * A null or empty list hides the list and reveals the empty-state message. Any other list hides
	 * it, replaces the adapter contents and redraws them against the stored cloud and device lists.
	 */
	private void drawComicListView (ArrayList<Comic> onCloudComicList) {
		if (onCloudComicList != null && onCloudComicList.size() > 0){
			noOnCloudComicsFoundTextview.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			adapter.setComics(onCloudComicList);
			adapter.refreshData(getActivity());
		}else { // Mostramos un mensaje indicando que no hay cómics en esta pantalla
			recyclerView.setVisibility(View.GONE);
			noOnCloudComicsFoundTextview.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Al refrescar la lista de comics en la nube :
	 * <ul>
	 * 	<li>se comprobará si hay conexión y si no, se mostrará un mensaje de error</li>
	 *  <li>en caso de sí haya conexión y no haya descargas en cola, solicitaremos la lista de cómics desde el WS</li>
	 * </ul>
	 */
	private void onRefreshOnCloudComics () {
		// Hacemos una comprobación de la conexión y en caso de que no la haya mostramos el mensaje
		if (ConnectivityInfo.isConnectionAvailable (getActivity())) {
			// Comprobamos que no se estén ejecutando descargas en la cola de descarga
			boolean areThereComicDownloadsInQueue = ComicContentDownloadsQueueManager.areThereComicContentDownloadsInQueue(getActivity());
			// A refresh request is sent only when the download queue is empty. Otherwise the user
			// gets an alert whose button does nothing, and no request is made.
			if(!areThereComicDownloadsInQueue){
				// Listener de excepciones en la llamada al WS
	        	CacheJsonDao.OnExceptionListener webServiceRequestExceptionListener = new CacheJsonDao.OnExceptionListener() {
	    			// Both failure listeners end the same way as the success listener: close the
	    			// wait dialog and stop the swipe spinner. Any new outcome path should do both.
	    			@Override
	    			public void onExceptionOccurred(JsonRpcClient jsonRpcClient, Exception e) {
	    				// Mostramos mensaje de error general (problemas en el parsing, etc)
	    				StoreTemplateUtils.showGeneralErrorPage(getActivity(), OnCloudFragment.TAG, e, null);
	    				// Y cerramos el waitdialog
	    				getStoreActivity().closeDialog();
	    				// Quitamos el indicativo de refrescado en el swipe layout
	    				swipeRefreshLayout.setRefreshing(false);
	    			}
	    		};
	    		
	    		CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {
	    			@Override
	    			public void onBadResponseReceived(JSONRPC2Response response) {
	    				// Manejador de mensajes de error de la ejecución del webservice (básicamente, el WS ha contestado pero se ha producido algún tipo de error en su lógica), por lo que mostramos
	    				// mensaje de error general
	    				StoreTemplateUtils.showGeneralErrorPage(getActivity(), OnCloudFragment.TAG, null, "onBadResponseReceived");
	    				// Y cerramos el waitdialog
	    				getStoreActivity().closeDialog();
	    				// Quitamos el indicativo de refrescado en el swipe layout
	    				swipeRefreshLayout.setRefreshing(false);
	    			}
	    		};
	    		// Obtenemos el token de autenticación y la URL privada del WS
	    		String authTokenOnCloud = AccountUtils.getCachedAuthToken(getActivity(), ConstantsStore.account.AUTHTOKEN_TYPE);
	    		// Unlike the publisher series call, this goes to the private URL built from the
	    		// cached token for the "co.ralbedex.reader" account type.
	    		String getOnCloudComicsWebServiceUrl = WebServiceRemoteURL.getPrivateURL(authTokenOnCloud);
	    		JsonRpcClient getOnCloudComicsJsonRpcClient = new JsonRpcClient(getOnCloudComicsWebServiceUrl, "onCloudComics");
	    		// El parser de la respuesta en JSON donde vendrá el listado de los cómics
	    		JsonComicListParser jsonComicListParser = new JsonComicListParser();
	    		// Ahora preparamos el json rpc dao con estos parámetros
	    		CacheJsonDao<ArrayList<Comic>> getOnCloudComicsJsonDao = new CacheJsonDao<ArrayList<Comic>>(getActivity(), getOnCloudComicsJsonRpcClient, jsonComicListParser);
	    		// Al recibir la respuesta, mostramos el resultado.
	    		getOnCloudComicsJsonDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {
	    			@Override
	    			public void onDataReceived(ArrayList<Comic> result) {
	    				// Actualizamos el listado de comics en la nube tanto en base de datos local como en memoria
	    				// Los ordenamos antes de persistirlos
	    				Collections.sort(result, new AlphabeticalComparator());
	    				// Sorting and persisting happen before drawing, so the disk store, the
	    				// in-memory cache and the screen all hold the same alphabetical order.
	    				refreshLocalJsonDataOnCloudList (result);
	    				
	    				// Dibujamos la vista con la lista de cómic con el comic adapter
	    				drawComicListView(result);
	    				// Cerramos el waitdialog
	    	    		getStoreActivity().closeDialog();
	    	    		
	    	    		// Quitamos el indicativo de refrescado en el swipe layout
	    				swipeRefreshLayout.setRefreshing(false);
	    			}
	    		});
	    		// Dejamos un listener por si hubiera algún problema con la respuesta del WS
	    		getOnCloudComicsJsonDao.setOnBadResponseListener(onBadResponseListener);
	    		// Ponemos el exception listener que va a saltar en el caso de que alguna de las llamadas al servicio web tenga algún problema de excepción (no tanto con el WS como con el json-rpc, el parsing, etc)
	    		getOnCloudComicsJsonDao.setOnExceptionListener(webServiceRequestExceptionListener);
	    		// Cargamos la lista de cómics en la nube
	    		getOnCloudComicsJsonDao.loadRemoteData(false);
	    		// Abrimos el wait dialog por estar cargando la lista
	    		getStoreActivity().showWaitDialog();
		    }else { 
		    	// Hay comics en la cola de descargas, por lo que mostramos un mensaje indicando que debe esperar a que terminen antes de refrescar
		    	String refreshDownloadsQueueNotEmptyMess = getResources().getString(R.string.refresh_on_cloud_downloads_queue_not_empty_message);
		    	String confirmText = getResources().getString(R.string.confirm_string);
		    	AlertDialogUtils.createSimpleAlert(getActivity(), "", refreshDownloadsQueueNotEmptyMess, confirmText, 
		    			new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
		    	}).show();
		    	swipeRefreshLayout.setRefreshing(false);
		    }
		}else {
			// Without a connection, no request is made and no wait dialog is opened.
			swipeRefreshLayout.setRefreshing(false);
			StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), OnCloudFragment.TAG);
		}
	}
	
	/**
	 * Persiste la lista de cómics en la nube en la base de datos local y en la caché en memoria
	 */
	private void refreshLocalJsonDataOnCloudList (ArrayList<Comic> result) {
		// The file database is written first. If that throws, the in-memory cache is left as it
		// was and the error page is shown. The cache update is skipped when
		// StoreActivity.inMemoryComicsDatabase is null.
		try {
			// Persistimos en la base de datos local la lista de cómics
			comicsDatabase.persistOnCloudComicList(result);
			// Y tb la persistimos en memoria
			if(StoreActivity.inMemoryComicsDatabase != null)
				StoreActivity.inMemoryComicsDatabase.setOnCloudComicsInMemoryCache(result);
		}catch (Exception e) {
			StoreTemplateUtils.showGeneralErrorPage(getActivity(), OnCloudFragment.TAG, e, null);
		}
	}
}
