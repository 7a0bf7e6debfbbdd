/*
 * Maps the user's detail JSON onto User with Gson; keys that match no field are ignored, and
 * missing keys leave their fields null.
 */
package co.ralbedex.sdk.store.models.user;

import co.ralbedex.sdk.store.models.User;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;

import com.google.gson.Gson;

/**
 * The user's detail {"accountName": ..., "firstname": ..., "lastname": ...}.
 */
public class JsonUserParser implements JsonParser<User> {

	@Override
	public User parseJson(String jsonResponseObjectString) throws Exception {
		return new Gson().fromJson(jsonResponseObjectString, User.class);
	}
}
