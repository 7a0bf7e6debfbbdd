/*
 * Prepares a "registerPushNotificationDevice" JSON-RPC call to the public URL, carrying the four
 * registration values as named params. Sending it is left to JsonRpcClient.executeRequest, which
 * must run off the main thread.
 */
package co.ralbedex.sdk.pushnot.ws;

import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device's push registration id with the server (public URL).
 */
public class RegisterPushNotificationDeviceJsonRpcClient extends JsonRpcClient {

	public RegisterPushNotificationDeviceJsonRpcClient(String registrationId, String deviceId, String appPackage, String pushPlatformId) {
		super(WebServiceRemoteURL.getPublicURL(), "registerPushNotificationDevice");
		// The keys are the param names the server reads; a null argument is still stored under its
		// key.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("registrationId", registrationId);
		params.put("deviceId", deviceId);
		params.put("appPackage", appPackage);
		params.put("pushPlatformId", pushPlatformId);
		setRequestParams(params);
	}
}
