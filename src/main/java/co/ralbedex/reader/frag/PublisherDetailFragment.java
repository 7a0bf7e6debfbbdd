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
import co.ralbedex.sdk.store.models.Publisher;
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

public class PublisherDetailFragment extends AbstractStoreFragment{

	/**
	 * Tag indicativo del fragment
	 */
	protected static final String TAG = "tag_publisherdetail_fragment";
	
	private DetailComicAdapter adapter;
	private Publisher publisher;
	
	/**
	 * The fragment cannot work without arguments, and a missing bundle throws at creation. A
	 * bundle without "PUBLISHER_OBJECT" leaves publisher null, which fails later in onViewCreated.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Obtenemos el objeto Publisher que vendrá pasado como parámetro del fragment
        if(getArguments() != null){
        	publisher = (Publisher)getArguments().getSerializable(ConstantsStore.intentKeys.PUBLISHER_OBJECT);
        }else // Es un parámetro que recibimos sí o sí y no lo estamos recibiendo
        	throw new UnsupportedOperationException("a comicGenre parameter is needed!");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.genre_detail_layout, container, false);
	}
	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Obtenemos el imageview del banner superior
		ImageView genreTopBannerImageView = view.findViewById(R.id.genres_detail_top_imageview);
		// Calculamos el tamaño del banner a partir del ancho de la pantalla
		DisplayMetrics metrics = new DisplayMetrics ();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) genreTopBannerImageView.getLayoutParams();
		layoutParams.width = metrics.widthPixels;
		// The banner height follows the screen width at a fixed ratio. For example, 1080 px wide
		// gives (int)(1080 × 0.232) = 250 px high, with the cast dropping the fraction.
		layoutParams.height = (int) (metrics.widthPixels * 0.232);
		genreTopBannerImageView.setLayoutParams(layoutParams);
		// Cargamos la imagen en el topbanner de la pantalla de detalle de la editorial
		Picasso.with(getActivity().getApplicationContext()).load(publisher.getUrlBanner(ConstantsSDK.urls.FILESERVER_STATICS_URL)).into(genreTopBannerImageView);
		
		// Obtenemos el listview y preparamos el adapter
		RecyclerView recyclerView = view.findViewById(R.id.genre_detail_comiclist_linear_container2);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new ComicDetailItemDecorator(getActivity()));
		adapter = new DetailComicAdapter(DetailComicAdapter.TYPE_WITH_DESCRIPTION, getStoreActivity());
		adapter.setHasHeader(false);
		recyclerView.setAdapter(adapter);
		
		// Ponemos el exception listener que va a saltar en el caso de que alguna de las llamadas al servicio web tenga algún problema de excepción (no tanto con el WS como con el json-rpc, el parsing, etc)
		CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {
			@Override
			public void onExceptionOccurred(JsonRpcClient jsonRpcClient, Exception e) {
				// Mostramos mensaje de error general (problemas en el parsing, etc)
				StoreTemplateUtils.showGeneralErrorPage(getActivity(), PublisherDetailFragment.TAG, e, null);
				// Y cerramos el waitdialog
				getStoreActivity().closeDialog();
			}
		};
		
		// Manejador de mensajes de error de la ejecución del webservice (básicamente, el WS ha contestado pero se ha producido algún tipo de error en su lógica), por lo que mostramos
		// mensaje de error general
		CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {
			// A null response, or a response without an error, yields an empty message instead of
			// a NullPointerException.
			@Override
			public void onBadResponseReceived(JSONRPC2Response response) {
				// 1- Analizamos error en base a la info de response
				String errorMessage = response != null ? (response.getError() != null ? response.getError().toString() : "") : "";
				// 2- Pedimos mostrar página de error
				StoreTemplateUtils.showGeneralErrorPage(getActivity(), PublisherDetailFragment.TAG, null, errorMessage);
				// Y cerramos el waitdialog
				getStoreActivity().closeDialog();
			}
		};
		// Ahora vamos a cargar las series de cómic de la editorial; primero cargamos el cliente json-rpc.
		String getPublisherComicSeriesWebServiceUrl = WebServiceRemoteURL.getPublicURL();
		// The series list comes from the public URL with no auth token. The publisher id is the
		// only request parameter, under "id".
		JsonRpcClient jsonRpcClient = new JsonRpcClient(getPublisherComicSeriesWebServiceUrl, "getSeriesFromPublisher");
		// Ahora cargamos el id de la editorial como parámetro de la petición
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("id", publisher.getId());
		jsonRpcClient.setRequestParams(requestParams);
		// El parser de la respuesta en JSON donde vendrá el listado de los cómics
		JsonComicListParser jsonComicListParser = new JsonComicListParser();
		// Ahora preparamos el json rpc dao con estos parámetros
		CacheJsonDao<ArrayList<Comic>> publisherSeriesJsonCacheDao = new CacheJsonDao<ArrayList<Comic>>(getActivity(), jsonRpcClient, jsonComicListParser);
		publisherSeriesJsonCacheDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {
			@Override
			public void onDataReceived(ArrayList<Comic> publisherSeriesList) {
				PublisherDetailFragment.this.adapter.setComics(publisherSeriesList);
				adapter.notifyDataSetChanged();
				
				// Cerramos el waitdialog porque ya hemos cargado la lista de series
				getStoreActivity().closeDialog();
			}
		});
		// Configuramos los listeners y hacemos la carga de datos ahora
		publisherSeriesJsonCacheDao.setOnExceptionListener(onExceptionListener);
		// All three listeners are attached before the load starts below, so any callback finds
		// them in place.
		publisherSeriesJsonCacheDao.setOnBadResponseListener(onBadResponseListener);
		// Hacemos una comprobación de la conexión y en caso de que no la haya mostramos el mensaje
		if (ConnectivityInfo.isConnectionAvailable (getActivity())) {
			// The request is sent from onViewCreated, so it repeats whenever the view is
			// recreated, not on each resume. The wait dialog opens only when a request was
			// actually sent.
			publisherSeriesJsonCacheDao.loadRemoteData();
			// Abrimos el wait dialog por estar cargando la lista
			getStoreActivity().showWaitDialog();
		}else 
			StoreTemplateUtils.showNoConnectionErrorPage(getActivity(),TAG);
	}
	
	/**
	 * Only sets the title, because the data load already happens in onViewCreated.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		getActivity().setTitle(R.string.menu_publishers_title);
	}
}
