/*
 * The store server stand-in's catalog area: genres, publishers, series and issues, read from
 * stubs/server/catalog.json. Comics are answered in the app's Comic form; lists as {"rows": [...]}.
 * A comic's ratingScore takes in the users' rates (Ratings); a series' issues' mean stands for its score.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.StoreServer.Call;
import stubserver.StoreServer.RpcError;

public final class Catalog {

	private static final Map<Long, JsonObject> GENRES = new LinkedHashMap<>();
	private static final Map<Long, JsonObject> PUBLISHERS = new LinkedHashMap<>();
	private static final Map<Long, JsonObject> SERIES = new LinkedHashMap<>();
	private static final Map<Long, JsonObject> ISSUES = new LinkedHashMap<>();

	private Catalog() {
	}

	static void install() throws IOException {
		JsonObject catalog;
		try (Reader in = Files.newBufferedReader(StoreServer.HOME.resolve("catalog.json"))) {
			catalog = new Gson().fromJson(in, JsonObject.class);
		}
		index(catalog.getAsJsonArray("genres"), GENRES);
		index(catalog.getAsJsonArray("publishers"), PUBLISHERS);
		index(catalog.getAsJsonArray("series"), SERIES);
		index(catalog.getAsJsonArray("issues"), ISSUES);

		StoreServer.register("getHightLightComics", false, c -> {
			List<JsonObject> rows = comics(SERIES.values(), s -> flag(s, "highlighted"), null);
			rows.addAll(comics(ISSUES.values(), i -> flag(i, "highlighted"), null));
			return rows(rows);
		});
		StoreServer.register("getNewComics", false, c -> rows(comics(ISSUES.values(), i -> flag(i, "new"),
				Comparator.comparing((JsonObject i) -> i.get("released").getAsString()).reversed())));
		StoreServer.register("getFreeComic", false, c -> rows(first(c, comics(ISSUES.values(), Catalog::isFree, null))));
		StoreServer.register("getStaticComics", false, c -> rows(first(c, comics(ISSUES.values(), i -> flag(i, "static"), null))));
		StoreServer.register("getAllSeries", false, c -> rows(first(c, comics(SERIES.values(), s -> true, null))));
		StoreServer.register("getComicGenres", false, c -> rows(new ArrayList<>(GENRES.values())));
		StoreServer.register("getPublishers", false, c -> rows(new ArrayList<>(PUBLISHERS.values())));
		StoreServer.register("getSeriesFromGenre", false, c -> {
			long genre = id(c, GENRES, "genre");
			return rows(comics(SERIES.values(), s -> s.get("genre").getAsLong() == genre, null));
		});
		StoreServer.register("getSeriesFromPublisher", false, c -> {
			long publisher = id(c, PUBLISHERS, "publisher");
			return rows(comics(SERIES.values(), s -> s.get("publisher").getAsLong() == publisher, null));
		});
		StoreServer.register("getSerieDetail", false, c -> comic(id(c, SERIES, "series")));
		StoreServer.register("getComicIssuesFromSerie", false, c -> rows(issuesOf(id(c, SERIES, "series"), -1)));
		StoreServer.register("getComicIssues", false, c -> {
			JsonObject issue = ISSUES.get(id(c, ISSUES, "issue"));
			return rows(issuesOf(issue.get("serie").getAsLong(), c.bool("excludeCurrentComic", false) ? issue.get("id").getAsLong() : -1));
		});
		StoreServer.register("search", false, c -> {
			String query = c.string("query").toLowerCase(Locale.ROOT);
			Predicate<JsonObject> matches = o -> o.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query);
			JsonObject result = new JsonObject();
			result.add("issues", array(comics(ISSUES.values(), matches, null)));
			result.add("series", array(comics(SERIES.values(), matches, null)));
			return result;
		});
		StoreServer.register("top_selections", false, c -> rows(comics(ISSUES.values(), i -> true,
				Comparator.comparingDouble(Catalog::score).reversed()).subList(0, Math.min(5, ISSUES.size()))));
	}

	/**
	 * The comic (series or issue) with this id in the app's Comic form.
	 */
	public static JsonObject comic(long id) throws RpcError {
		JsonObject issue = ISSUES.get(id);
		JsonObject series = issue != null ? SERIES.get(issue.get("serie").getAsLong()) : SERIES.get(id);
		if (series == null) {
			throw new RpcError(StoreServer.NOT_FOUND, "Unknown comic " + id);
		}
		JsonObject comic = new JsonObject();
		comic.addProperty("id", id);
		for (String field : new String[]{"storyDescription", "ratingAge", "languages", "authors"}) {
			comic.add(field, series.get(field));
		}
		comic.add("publisher", PUBLISHERS.get(series.get("publisher").getAsLong()).get("name"));
		comic.add("genre", GENRES.get(series.get("genre").getAsLong()).get("genreTitle"));
		comic.addProperty("favourite", false);
		if (issue != null) {
			for (String field : new String[]{"title", "banner", "issueNumber", "storyDescription", "pagesNumber", "price", "previews"}) {
				comic.add(field, issue.get(field));
			}
			comic.addProperty("free", isFree(issue));
			comic.addProperty("ratingScore", (float) score(issue));
		} else {
			List<JsonObject> issues = issuesOf(id, -1);
			comic.add("title", series.get("title"));
			comic.add("banner", series.get("banner"));
			comic.addProperty("issueNumber", 0);
			comic.addProperty("numberOfIssues", issues.size());
			comic.addProperty("free", issues.stream().allMatch(i -> i.get("free").getAsBoolean()));
			comic.addProperty("ratingScore", (float) Ratings.score(id, issues.stream().mapToDouble(i -> i.get("ratingScore").getAsDouble()).average().orElse(0)));
		}
		return comic;
	}

	/** Whether the catalog's issue with this id is static; null when there is no such issue. */
	static Boolean isStatic(long id) {
		JsonObject issue = ISSUES.get(id);
		return issue == null ? null : flag(issue, "static");
	}

	/** {"rows": [...]} */
	public static JsonObject rows(List<JsonObject> rows) {
		JsonObject result = new JsonObject();
		result.add("rows", array(rows));
		return result;
	}

	private static JsonArray array(List<JsonObject> items) {
		JsonArray array = new JsonArray();
		items.forEach(array::add);
		return array;
	}

	private static void index(JsonArray items, Map<Long, JsonObject> byId) {
		for (JsonElement item : items) {
			byId.put(item.getAsJsonObject().get("id").getAsLong(), item.getAsJsonObject());
		}
	}

	private static boolean flag(JsonObject o, String name) {
		return o.has(name) && o.get(name).getAsBoolean();
	}

	/** The issue's score: the catalog's, with the users' rates (Ratings). */
	private static double score(JsonObject issue) {
		return Ratings.score(issue.get("id").getAsLong(), issue.get("ratingScore").getAsDouble());
	}

	private static boolean isFree(JsonObject issue) {
		return issue.get("price").getAsDouble() == 0;
	}

	/** The catalog entries that pass, sorted when a comparator is given, in the app's Comic form. */
	private static List<JsonObject> comics(Iterable<JsonObject> entries, Predicate<JsonObject> filter, Comparator<JsonObject> order) throws RpcError {
		List<JsonObject> chosen = new ArrayList<>();
		entries.forEach(e -> {
			if (filter.test(e)) {
				chosen.add(e);
			}
		});
		if (order != null) {
			chosen.sort(order);
		}
		List<JsonObject> result = new ArrayList<>();
		for (JsonObject e : chosen) {
			result.add(comic(e.get("id").getAsLong()));
		}
		return result;
	}

	/** The issues of a series by issue number, without the one excluded. */
	private static List<JsonObject> issuesOf(long series, long excluded) throws RpcError {
		return comics(ISSUES.values(), i -> i.get("serie").getAsLong() == series && i.get("id").getAsLong() != excluded,
				Comparator.comparingInt((JsonObject i) -> i.get("issueNumber").getAsInt()));
	}

	/** The "offset" param: how many items from the start, 0 for all. */
	private static List<JsonObject> first(Call call, List<JsonObject> items) throws RpcError {
		long offset = call.integer("offset");
		if (offset < 0) {
			throw new RpcError(StoreServer.INVALID_PARAMS, "Param offset must not be negative");
		}
		return offset == 0 || offset >= items.size() ? items : items.subList(0, (int) offset);
	}

	/** The "id" param, which must name an entry of the map. */
	private static long id(Call call, Map<Long, JsonObject> byId, String what) throws RpcError {
		long id = call.integer("id");
		if (!byId.containsKey(id)) {
			throw new RpcError(StoreServer.NOT_FOUND, "Unknown " + what + " " + id);
		}
		return id;
	}
}
