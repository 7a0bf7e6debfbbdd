/*
 * Tries two storage paths when the activity is created. First it wraps a JSON-RPC client for the
 * top_selections method at the public URL in a CacheJsonDao, together with a parser and listeners
 * for exceptions and bad responses. It reads cached data if the cache file exists, and otherwise
 * registers a result listener and requests remote data. It then writes a Comic with ObjectCacher,
 * checks and fetches that file through InternalFileManager, and reads it back.
 */
package co.ralbedex.reader;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.cache.ObjectCacher;
import com.cylenix.io.InternalFileManager;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TestJsonRpcActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String publicURL = WebServiceRemoteURL.getPublicURL();
		final String methodName = "top_selections";
		JsonRpcClient c = new JsonRpcClient(publicURL, methodName);
		c.setRequestParams(null);
		CacheJsonDao<ArrayList<Comic>>cjd = new CacheJsonDao<ArrayList<Comic>>(this, c, new JsonParser<ArrayList<Comic>>() {

			@Override
			public ArrayList<Comic> parseJson(String jsonObjectString) throws JSONException {
				// The response text is parsed as a JSON object. org.json's get throws
				// JSONException when there is no rows key, and that exception leaves parseJson.
				JSONObject jsonResult = new JSONObject(jsonObjectString);
				jsonResult.get("rows"); 
				return null;
			}
		}, "nome_univoco_per_file_di_cache.cser");
		cjd.setOnExceptionListener(new CacheJsonDao.OnExceptionListener() {

			@Override
			public void onExceptionOccurred(JsonRpcClient client, Exception e) {
				Log.e("test", "error occurred", e);
			}
		});
		cjd.setOnBadResponseListener(new CacheJsonDao.OnBadResponseListener() {

			@Override
			public void onBadResponseReceived(JSONRPC2Response response) {
				Log.w("test", response.toString());
			}
		});
		// The source is chosen once: the cached file if it is present, otherwise the network.
		boolean existCache=cjd.existsCache();
		if(existCache){
			/*read cached data*/
			ArrayList<Comic> result = cjd.getCacheData();
		}else{
			/*start web service*/
			cjd.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {
				
				@Override
				public void onDataReceived(ArrayList<Comic> result) {
				}
			});
			cjd.loadRemoteData(false);
			cjd.loadRemoteData();
		}
		
		
		ObjectCacher<Comic>oc = new ObjectCacher<Comic>(this);
		Comic o = new Comic("banner", "title");
		try {
			// The same name is used for the write and for the file lookups, so all of these steps
			// touch one file.
			String cacheName = "comic.cser";
			oc.cacheObject(o, cacheName);
			InternalFileManager ifm = new InternalFileManager(this);
			ifm.existsFile(cacheName);
			ifm.getFile(cacheName);
			try {
				// loadObject can also fail with ClassNotFoundException, which is handled in its
				// own inner block. An IO failure in any step jumps to the outer catch and skips
				// the steps after it.
				Comic c2 = oc.loadObject(cacheName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
