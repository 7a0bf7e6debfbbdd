package co.ralbedex.sdk.store.ws;

import co.ralbedex.sdk.ConstantsSDK;

import java.util.Locale;

/**
 * The web service URLs: ConstantsSDK.urls.JSONRPC_WEBSERVICE_URL with the client token, the user's
 * token and the device language.
 */
public class WebServiceRemoteURL {

	/** For calls that need no user: the anonymous user's token. */
	public static String getPublicURL() {
		return getPrivateURL(ConstantsSDK.jsonrpc.tokens.ANONYMOUS_USER_TOKEN_FOR_PUBLIC_URLS);
	}

	/** For calls about the user whose auth token is given. */
	public static String getPrivateURL(String authToken) {
		return String.format(ConstantsSDK.urls.JSONRPC_WEBSERVICE_URL,
				ConstantsSDK.jsonrpc.tokens.ANDROID_CLIENT_WEB_SERVICE_TOKEN, authToken, Locale.getDefault().getLanguage());
	}
}
