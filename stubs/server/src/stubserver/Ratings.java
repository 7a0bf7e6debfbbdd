/*
 * The store server stand-in's ratings area: a signed-in user rates (0 to 5) a comic of the catalog.
 */
package stubserver;

final class Ratings {

	private Ratings() {
	}

	static void install() {
		StoreServer.register("rateComicIssue", true, c -> {
			Catalog.comic(c.integer("comic_id"));
			long rate = c.integer("rate");
			if (rate < 0 || rate > 5) {
				throw new StoreServer.RpcError(StoreServer.INVALID_PARAMS, "Param rate must be 0 to 5");
			}
			return true;
		});
	}
}
