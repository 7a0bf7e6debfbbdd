/*
 * Parses the server's comic list by reading the whole result as a JSON object and converting only
 * its "rows" array into comics.
 */
package co.ralbedex.sdk.store.models.comic;

import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A list of comics from a result {"rows": [comic, ...]}.
 */
public class JsonComicListParser implements JsonParser<ArrayList<Comic>> {

	@Override
	public ArrayList<Comic> parseJson(String jsonResponseObjectString) throws Exception {
		Gson gson = new Gson();
		JsonObject result = gson.fromJson(jsonResponseObjectString, JsonObject.class);
		// The TypeToken keeps the element type, so Gson builds Comic objects rather than maps; a
		// result with no "rows" key yields null.
		return gson.fromJson(result.get("rows"), new TypeToken<ArrayList<Comic>>() {
		}.getType());
	}
}
