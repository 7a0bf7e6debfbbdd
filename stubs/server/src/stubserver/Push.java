/*
 * The store server stand-in's push area: the devices registered for pushes, each under its device id
 * with its push token, app package and push platform, kept in memory. A device that registers again
 * replaces its token.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Push {

	/** device id → {registrationId, appPackage, pushPlatformId} */
	public static final Map<String, JsonObject> DEVICES = new ConcurrentHashMap<>();

	private Push() {
	}

	static void install() {
		StoreServer.register("registerPushNotificationDevice", false, c -> {
			JsonObject device = new JsonObject();
			device.addProperty("registrationId", c.string("registrationId"));
			device.addProperty("appPackage", c.string("appPackage"));
			device.addProperty("pushPlatformId", c.string("pushPlatformId"));
			DEVICES.put(c.string("deviceId"), device);
			return true;
		});
	}
}
