/*
 * Maps the whole search result onto SearchResult with Gson, so its "issues" and "series" arrays
 * become the two comic lists; absent keys leave those lists null.
 */
package co.ralbedex.sdk.store.models.search;

import co.ralbedex.sdk.store.models.SearchResult;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;

import com.google.gson.Gson;

/**
 * A search result {"issues": [comic, ...], "series": [comic, ...]}.
 */
public class JsonSearchResultParser implements JsonParser<SearchResult> {

	@Override
	public SearchResult parseJson(String jsonResponseObjectString) throws Exception {
		return new Gson().fromJson(jsonResponseObjectString, SearchResult.class);
	}
}
