package co.ralbedex.reader.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import co.ralbedex.sdk.store.models.User;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.account.udinic.UdinicAccountAuthenticator;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONValue;

import org.json.JSONObject;

/**
 * The authenticator of the "co.ralbedex.reader" accounts. An account can be removed only by the
 * app itself (AccountUtils.removeAccount), never from outside it.
 */
public class RalbedexAccountAuthenticator extends UdinicAccountAuthenticator<User> {

	/**
	 * Raised by the app just before it removes its own account; each removal request uses it up.
	 */
	private static boolean permissionToRemoveAccount = false;

	public RalbedexAccountAuthenticator(Context context,
			Class<RalbedexAuthenticatorActivity> authenticatorActivityClass,
			UserAccountOnDeviceInformationsLoader<User> userAccountLoader) {
		super(context, authenticatorActivityClass, userAccountLoader);
	}

	public static synchronized void setPermissionToRemoveAccount(boolean allowed) {
		permissionToRemoveAccount = allowed;
	}

	@Override
	public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
		final Bundle result = new Bundle();
		synchronized (RalbedexAccountAuthenticator.class) {
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, permissionToRemoveAccount);
			permissionToRemoveAccount = false;
		}
		return result;
	}

	/**
	 * The login screen's loginUser call, made here and waited for.
	 */
	@Override
	protected String userSignIn(User user, String authTokenType) throws Exception {
		final Map<String,Object> params = new HashMap<String, Object>();
		params.put("user", user.getAccountName());
		params.put("password", user.getPassword());
		final JsonRpcClient loginJsonRpcClient = new JsonRpcClient(WebServiceRemoteURL.getPublicURL(), "loginUser");
		loginJsonRpcClient.setRequestParams(params);

		final JSONObject jsonResponse = new JSONObject(
				JSONValue.toJSONString(loginJsonRpcClient.executeRequest().getResult()));
		return jsonResponse.getInt("result_code") == RalbedexAuthenticatorActivity.LoginUserResult.ResultCode.USER_FOUND_OK.getResultCodeInt()
				? jsonResponse.optString("token", null) : null;
	}
}
