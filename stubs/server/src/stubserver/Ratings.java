package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store server stand-in's ratings area: each user's rate (0 to 5) of each comic, kept in memory.
 */
final class Ratings {

	/** user → (comic id → rate) */
	private static final Map<String, Map<Long, Long>> BY_USER = new ConcurrentHashMap<>();

	private Ratings() {
	}

	static void install() {
		BY_USER.clear();
		StoreServer.register("rateComicIssue", true, c -> {
			long id = Catalog.comic(c.integer("comic_id")).get("id").getAsLong();
			long rate = c.integer("rate");
			if (rate < 0 || rate > 5) {
				throw new StoreServer.RpcError(StoreServer.INVALID_PARAMS, "Param rate must be 0 to 5");
			}
			BY_USER.computeIfAbsent(c.user, u -> new ConcurrentHashMap<>()).put(id, rate);
			return true;
		});
	}
}
