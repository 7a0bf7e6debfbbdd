/*
 * Parses the publisher list by converting the "rows" array of the result object into Publisher
 * objects through Gson.
 */
package co.ralbedex.sdk.store.models.publisher;

import co.ralbedex.sdk.store.models.Publisher;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A list of publishers from a result {"rows": [publisher, ...]}.
 */
public class JsonPublisherListParser implements JsonParser<ArrayList<Publisher>> {

	@Override
	public ArrayList<Publisher> parseJson(String jsonResponseObjectString) throws Exception {
		Gson gson = new Gson();
		JsonObject result = gson.fromJson(jsonResponseObjectString, JsonObject.class);
		// The anonymous TypeToken subclass carries the generic type, so the elements become
		// Publisher objects; a result with no "rows" key gives null, not an empty list.
		return gson.fromJson(result.get("rows"), new TypeToken<ArrayList<Publisher>>() {
		}.getType());
	}
}
