package co.ralbedex.sdk.store.ws.parse.remote;

/**
 * Turns a JSON text into the object T.
 */
public interface JsonParser<T> {

	T parseJson(String json) throws Exception;
}
