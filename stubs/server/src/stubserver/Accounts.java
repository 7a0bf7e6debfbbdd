/*
 * The store server stand-in's accounts area: the users (seeded from stubs/server/users.json, more
 * by registerUser and by a first Facebook sign-in), their sign-ins, which hand out tokens, their
 * details and their cloud libraries (comic ids). Answers carry the app's result codes.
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Accounts {

	// loginUser / loginWithFacebook result codes
	private static final int USER_FOUND_OK = 1;
	private static final int USER_NOT_FOUND = 0;
	private static final int WRONG_PASSWORD = -2;
	private static final int USER_HAS_NO_PASSWORD_ERROR = -3;
	private static final int ASSOCIATION_FACEBOOK_INFO_TO_VBUSER_FAILED = -8;
	private static final int FB_LOGIN_REGISTRATION_VBUSER_FAILED = -9;
	// registerUser result codes
	private static final int USER_ALREADY_EXISTS = 0;
	private static final int USER_REGISTERED_OK = 1;

	/** The users by account name (their e-mail); a Facebook user's password is "". */
	private static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();

	private static final Map<String, List<Long>> LIBRARIES = new ConcurrentHashMap<>();

	private Accounts() {
	}

	static void install() throws IOException {
		JsonArray users;
		try (Reader in = Files.newBufferedReader(StoreServer.HOME.resolve("users.json"))) {
			users = new Gson().fromJson(in, JsonArray.class);
		}
		for (JsonElement e : users) {
			JsonObject user = e.getAsJsonObject();
			List<Long> library = new ArrayList<>();
			for (JsonElement id : user.remove("library").getAsJsonArray()) {
				library.add(id.getAsLong());
			}
			add(user, library);
		}

		StoreServer.register("loginUser", false, c -> {
			JsonObject user = USERS.get(c.string("user"));
			String password = c.string("password");
			if (user == null) {
				return result(USER_NOT_FOUND, null);
			}
			if (user.get("password").getAsString().isEmpty()) {
				return result(USER_HAS_NO_PASSWORD_ERROR, null);
			}
			if (!user.get("password").getAsString().equals(password)) {
				return result(WRONG_PASSWORD, null);
			}
			return result(USER_FOUND_OK, StoreServer.newToken(c.string("user")));
		});
		StoreServer.register("registerUser", false, c -> {
			String email = c.string("email");
			if (USERS.containsKey(email)) {
				return result(USER_ALREADY_EXISTS, null);
			}
			add(user(email, c.string("password"), c.string("firstname"), c.string("lastname")), new ArrayList<>());
			return result(USER_REGISTERED_OK, StoreServer.newToken(email));
		});
		// The Facebook identity is taken as given: there is no Facebook to ask here.
		StoreServer.register("loginWithFacebook", false, c -> {
			String email = c.string("fb_email");
			String facebookId = c.string("fb_user_id");
			if (email.isEmpty() || facebookId.isEmpty()) {
				return result(FB_LOGIN_REGISTRATION_VBUSER_FAILED, null);
			}
			JsonObject user = USERS.get(email);
			if (user == null) {
				user = user(email, "", c.string("fb_firstname"), c.string("fb_lastname"));
				add(user, new ArrayList<>());
			}
			if (!user.has("facebookId")) {
				user.addProperty("facebookId", facebookId);
			} else if (!user.get("facebookId").getAsString().equals(facebookId)) {
				return result(ASSOCIATION_FACEBOOK_INFO_TO_VBUSER_FAILED, null);
			}
			return result(USER_FOUND_OK, StoreServer.newToken(email));
		});
		StoreServer.register("getUserDetail", true, c -> {
			JsonObject user = USERS.get(c.user);
			JsonObject detail = new JsonObject();
			for (String field : new String[]{"accountName", "firstname", "lastname"}) {
				detail.add(field, user.get(field));
			}
			return detail;
		});
		StoreServer.register("onCloudComics", true, c -> {
			List<JsonObject> comics = new ArrayList<>();
			for (long id : libraryOf(c.user)) {
				comics.add(Catalog.comic(id));
			}
			return Catalog.rows(comics);
		});
	}

	/**
	 * The comic ids of the user's cloud library; the areas that give a user a comic add its id.
	 */
	public static List<Long> libraryOf(String accountName) {
		return LIBRARIES.get(accountName);
	}

	private static JsonObject user(String email, String password, String firstname, String lastname) {
		JsonObject user = new JsonObject();
		user.addProperty("accountName", email);
		user.addProperty("password", password);
		user.addProperty("firstname", firstname);
		user.addProperty("lastname", lastname);
		return user;
	}

	private static void add(JsonObject user, List<Long> library) {
		String name = user.get("accountName").getAsString();
		USERS.put(name, user);
		LIBRARIES.put(name, Collections.synchronizedList(library));
	}

	private static JsonObject result(int code, String token) {
		JsonObject result = new JsonObject();
		result.addProperty("result_code", code);
		if (token != null) {
			result.addProperty("token", token);
		}
		return result;
	}
}
