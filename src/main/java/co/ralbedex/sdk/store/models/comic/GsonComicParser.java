/*
 * Parses a single comic by handing the JSON text straight to Gson. Fields absent from the text
 * keep their defaults, and malformed text throws.
 */
package co.ralbedex.sdk.store.models.comic;

import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;

import com.google.gson.Gson;

/**
 * One comic from its JSON object, whose fields are Comic's.
 */
public class GsonComicParser implements JsonParser<Comic> {

	@Override
	public Comic parseJson(String jsonResponseObjectString) throws Exception {
		return new Gson().fromJson(jsonResponseObjectString, Comic.class);
	}
}
