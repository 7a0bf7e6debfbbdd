/*
 * The store server stand-in's purchases area: a free comic joins the signed-in user's cloud library
 * (JSON-RPC purchaseFreeComic), and a store purchase is verified by GET /verify_google_purchase.php,
 * which accepts ("status":"0") only a paid comic, a known user (user_id is the user's token) and a
 * purchase token that the store issued and that was not used before; the comic then joins that
 * user's library. The store is a stand-in (README) that issues no token by itself: only a test's own
 * call to issued(token) tells this server of one.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StoreServer.RpcError;

public final class Purchases {

	/** The purchase tokens that the store issued and that no verification used yet. */
	private static final Set<String> ISSUED_TOKENS = ConcurrentHashMap.newKeySet();

	private Purchases() {
	}

	/** For tests only: the store issued this purchase token for a purchase. */
	public static void issued(String purchaseToken) {
		ISSUED_TOKENS.add(purchaseToken);
	}

	static void install() {
		StoreServer.register("purchaseFreeComic", true, c -> {
			long id = c.integer("comic_id");
			if (price(id) != 0) {
				throw new RpcError(StoreServer.INVALID_PARAMS, "Comic " + id + " is not free");
			}
			addToLibrary(c.user, id);
			return true;
		});
		StoreServer.addContext("/verify_google_purchase.php", Purchases::verify);
	}

	private static void verify(HttpExchange exchange) throws IOException {
		Map<String, String> query = StoreServer.query(exchange.getRequestURI().getRawQuery());
		String user = StoreServer.userOf(query.get("user_id"));
		String token = query.get("purchase_token");
		String status = "1";
		if ("GET".equals(exchange.getRequestMethod()) && user != null && isPaid(query.get("issue_id"))
				&& token != null && ISSUED_TOKENS.remove(token)) {
			addToLibrary(user, Long.parseLong(query.get("issue_id")));
			status = "0";
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("status", status);
		answer.addProperty("purchaseState", status.equals("0") ? "purchased" : "refused");
		StoreServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static boolean isPaid(String issueId) {
		try {
			return price(Long.parseLong(issueId)) > 0;
		} catch (NumberFormatException | RpcError e) {
			return false;
		}
	}

	/** The price of an issue; a series has none and can't be bought. */
	private static double price(long id) throws RpcError {
		JsonObject comic = Catalog.comic(id);
		if (!comic.has("price")) {
			throw new RpcError(StoreServer.NOT_FOUND, "Comic " + id + " is not an issue");
		}
		return comic.get("price").getAsDouble();
	}

	private static void addToLibrary(String user, long comicId) {
		List<Long> library = Accounts.libraryOf(user);
		synchronized (library) {
			if (!library.contains(comicId)) {
				library.add(comicId);
			}
		}
	}
}
