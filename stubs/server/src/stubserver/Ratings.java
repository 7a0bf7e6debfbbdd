/*
 * The store server stand-in's ratings area: a signed-in user rates (0 to 5) a comic of the catalog.
 * Each user's rate of each comic is kept in memory (a new rate replaces the user's earlier one); a
 * comic's score is the mean of the catalog's score, counted as one rate, and the kept rates.
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Ratings {

	/** comic id → (user → rate) */
	private static final Map<Long, Map<String, Long>> BY_COMIC = new ConcurrentHashMap<>();

	private Ratings() {
	}

	static void install() {
		StoreServer.register("rateComicIssue", true, c -> {
			long id = Catalog.comic(c.integer("comic_id")).get("id").getAsLong();
			long rate = c.integer("rate");
			if (rate < 0 || rate > 5) {
				throw new StoreServer.RpcError(StoreServer.INVALID_PARAMS, "Param rate must be 0 to 5");
			}
			BY_COMIC.computeIfAbsent(id, i -> new ConcurrentHashMap<>()).put(c.user, rate);
			return true;
		});
	}

	/** The comic's score: the catalog's score and the users' rates of it, averaged. */
	static double score(long id, double catalogScore) {
		Map<String, Long> rates = BY_COMIC.getOrDefault(id, Map.of());
		return (catalogScore + rates.values().stream().mapToLong(Long::longValue).sum()) / (1 + rates.size());
	}
}
