/*
 * Parses the genre list by converting the "rows" array of the result object into ComicGenre
 * objects through Gson.
 */
package co.ralbedex.sdk.store.models.genre;

import co.ralbedex.sdk.store.models.ComicGenre;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A list of genres from a result {"rows": [genre, ...]}.
 */
public class JsonGenresListParser implements JsonParser<ArrayList<ComicGenre>> {

	@Override
	public ArrayList<ComicGenre> parseJson(String jsonResponseObjectString) throws Exception {
		Gson gson = new Gson();
		JsonObject result = gson.fromJson(jsonResponseObjectString, JsonObject.class);
		// The anonymous TypeToken subclass carries the generic type, so the elements become
		// ComicGenre objects; a result with no "rows" key gives null, not an empty list.
		return gson.fromJson(result.get("rows"), new TypeToken<ArrayList<ComicGenre>>() {
		}.getType());
	}
}
