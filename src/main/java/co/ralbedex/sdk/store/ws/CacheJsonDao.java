/*
 * loadRemoteData runs the call in an AsyncTask whose background step returns one of three
 * outcomes: an Exception, an error JSONRPC2Response, or the parsed value wrapped in a one-element
 * array. onPostExecute then chooses the matching listener by the outcome's runtime type. The cache
 * side works separately: existsCache judges freshness by the file's modification time,
 * getCacheData reads synchronously, and asyncLoadCache wraps that read in a background task. A
 * listener left null simply drops its outcome.
 */
package co.ralbedex.sdk.store.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.cache.ObjectCacher;
import com.cylenix.io.InternalFileManager;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import net.minidev.json.JSONValue;

import java.io.File;
import java.io.IOException;

/**
 * Loads the result of a JSON-RPC call, parsed by a JsonParser, and keeps it in a cache file through
 * ObjectCacher when the DAO has a cache name. The call and the cache reads run off the main thread;
 * every listener is read and called on the main thread once the work is done, and the cache is
 * written after the data listener, so that it holds the result as that listener left it. A cache older than
 * ConstantsSDK.cache.GLOBAL_CACHEJSONDAO_CACHE_EXPIRATION_MINUTES counts as absent.
 */
public class CacheJsonDao<T> {

	public interface OnRemoteDataReceivedListener<T> {
		void onDataReceived(T result);
	}

	/** Any failure other than an error response: network, parsing, cache. */
	public interface OnExceptionListener {
		void onExceptionOccurred(JsonRpcClient client, Exception e);
	}

	/** The server answered with a JSON-RPC error. */
	public interface OnBadResponseListener {
		void onBadResponseReceived(JSONRPC2Response response);
	}

	public interface OnCacheDataLoadedListener<T> {
		void onCacheDataLoaded(T cacheData);
	}

	/**
	 * Converts the minutes to milliseconds; for example, 30 minutes gives 1,800,000 ms.
	 */
	private static final long CACHE_EXPIRATION_MILLISECS = ConstantsSDK.cache.GLOBAL_CACHEJSONDAO_CACHE_EXPIRATION_MINUTES * 60 * 1000L;

	private final Context context;

	private final JsonRpcClient jsonRpcClient;

	private final JsonParser<T> jsonParser;

	/**
	 * When this is null, nothing is written to the cache and existsCache returns false.
	 */
	private final String cacheFileName;

	/**
	 * Listeners are read only in onPostExecute, so one set after the call starts but before it
	 * ends is still used.
	 */
	private OnRemoteDataReceivedListener<T> onRemoteDataReceivedListener;

	private OnExceptionListener onExceptionListener;

	private OnBadResponseListener onBadResponseListener;

	public CacheJsonDao(Context context, JsonRpcClient jsonRpcClient, JsonParser<T> jsonParser) {
		this(context, jsonRpcClient, jsonParser, null);
	}

	/**
	 * @param cacheFileName the cache file's name, null for no cache
	 */
	public CacheJsonDao(Context context, JsonRpcClient jsonRpcClient, JsonParser<T> jsonParser, String cacheFileName) {
		this.context = context;
		this.jsonRpcClient = jsonRpcClient;
		this.jsonParser = jsonParser;
		this.cacheFileName = cacheFileName;
	}

	public void setOnRemoteDataReceivedListener(OnRemoteDataReceivedListener<T> onRemoteDataReceivedListener) {
		this.onRemoteDataReceivedListener = onRemoteDataReceivedListener;
	}

	public void setOnExceptionListener(OnExceptionListener onExceptionListener) {
		this.onExceptionListener = onExceptionListener;
	}

	public void setOnBadResponseListener(OnBadResponseListener onBadResponseListener) {
		this.onBadResponseListener = onBadResponseListener;
	}

	/** Calls the server and caches the result. */
	public void loadRemoteData() {
		loadRemoteData(true);
	}

	/**
	 * @param storeInCache whether the result is written to the cache file (when the DAO has one)
	 */
	public void loadRemoteData(final boolean storeInCache) {
		// The result crosses threads as a single Object whose runtime type chooses the branch in
		// onPostExecute.
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				try {
					JSONRPC2Response response = jsonRpcClient.executeRequest();
					// An error response is returned as it is, without parsing, and goes to the
					// bad-response listener.
					if (!response.indicatesSuccess()) {
						return response;
					}
					// The result is turned back into JSON text for the parser. Wrapping it in an
					// array keeps a parsed value that is itself an Exception or a JSONRPC2Response
					// from being taken for those outcomes, and it lets a null result reach the
					// data branch.
					return new Object[]{jsonParser.parseJson(JSONValue.toJSONString(response.getResult()))};
				} catch (Exception e) {
					return e;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object outcome) {
				if (outcome instanceof Exception) {
					if (onExceptionListener != null) {
						onExceptionListener.onExceptionOccurred(jsonRpcClient, (Exception) outcome);
					}
				} else if (outcome instanceof JSONRPC2Response) {
					if (onBadResponseListener != null) {
						onBadResponseListener.onBadResponseReceived((JSONRPC2Response) outcome);
					}
				} else {
					T result = (T) ((Object[]) outcome)[0];
					if (onRemoteDataReceivedListener != null) {
						onRemoteDataReceivedListener.onDataReceived(result);
					}
					// Written after the listener, which may sort the list in place: the cache holds
					// the list as the screen showed it.
					if (storeInCache && cacheFileName != null && result != null) {
						// A failed write is only logged, because the listener already has the
						// data.
						try {
							new ObjectCacher<T>(context).cacheObject(result, cacheFileName);
						} catch (IOException e) {
							Log.e(CacheJsonDao.class.getSimpleName(), "Cache not written: " + cacheFileName, e);
						}
					}
				}
			}
		}.execute();
	}

	public boolean existsCache() {
		if (cacheFileName == null) {
			return false;
		}
		File cacheFile = new InternalFileManager(context).getFile(cacheFileName);
		// The cache counts as fresh when the file was modified less than the expiration time ago;
		// with 30 minutes, a file written 29 minutes ago counts and one written 31 minutes ago
		// does not.
		return cacheFile.exists() && System.currentTimeMillis() - cacheFile.lastModified() < CACHE_EXPIRATION_MILLISECS;
	}

	/**
	 * @return the cached result, or null when it can't be read
	 */
	public T getCacheData() {
		try {
			// Any exception during the read is logged and turned into null, so a null return
			// covers every read failure.
			return new ObjectCacher<T>(context).loadObject(cacheFileName);
		} catch (Exception e) {
			Log.e(CacheJsonDao.class.getSimpleName(), "Error loading cache " + cacheFileName, e);
			return null;
		}
	}

	/** Reads the cache off the main thread and hands it to the listener on the main thread. */
	public void asyncLoadCache(final OnCacheDataLoadedListener<T> onCacheDataLoadedListener) {
		new AsyncTask<Void, Void, T>() {

			@Override
			protected T doInBackground(Void... params) {
				return getCacheData();
			}

			@Override
			protected void onPostExecute(T cacheData) {
				// The listener must not be null; it is called even when the read failed, and then
				// it receives null.
				onCacheDataLoadedListener.onCacheDataLoaded(cacheData);
			}
		}.execute();
	}
}
