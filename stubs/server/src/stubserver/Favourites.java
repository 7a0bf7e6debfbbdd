/*
 * The store server stand-in's favourites area: each user's favourite comics, kept in memory.
 * getComicDetail answers with the calling user's favourite flag.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Favourites {

	private static final Map<String, Set<Long>> BY_USER = new ConcurrentHashMap<>();

	private Favourites() {
	}

	static void install() {
		StoreServer.register("setAsFavourite", true, c -> {
			long id = Catalog.comic(c.integer("comic_id")).get("id").getAsLong();
			return of(c.user).add(id);
		});
		StoreServer.register("removeFavouriteComic", true, c -> of(c.user).remove(c.integer("comic_id")));
		StoreServer.register("getFavouriteComics", true, c -> {
			List<JsonObject> rows = new ArrayList<>();
			for (long id : of(c.user)) {
				rows.add(withFlag(Catalog.comic(id), true));
			}
			return Catalog.rows(rows);
		});
		StoreServer.register("getComicDetail", false, c -> {
			long id = c.integer("id");
			return withFlag(Catalog.comic(id), c.user != null && of(c.user).contains(id));
		});
	}

	private static Set<Long> of(String user) {
		return BY_USER.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet());
	}

	private static JsonObject withFlag(JsonObject comic, boolean favourite) {
		comic.addProperty("favourite", favourite);
		return comic;
	}
}
