/*
 * Holds one push notification's fields, read through getters, with subject and text also settable.
 * The static getComicIdFromExtras reads the comic id out of an extras JSON text and needs no
 * instance, so a caller can use it on the raw extras string alone.
 */
package co.ralbedex.sdk.pushnot.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a push notification; its fields are the push's data keys, all strings. extras is a
 * JSON object text, e.g. {"comicId": "42"}.
 */
public class PushNotificationModel {

	private String messageType;

	private String messageSubject;

	private String messageText;

	private String iconURL;

	private String extras;

	public String getMessageType() {
		return messageType;
	}

	public String getMessageSubject() {
		return messageSubject;
	}

	public void setMessageSubject(String messageSubject) {
		this.messageSubject = messageSubject;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getIconURL() {
		return iconURL;
	}

	public String getExtras() {
		return extras;
	}

	/**
	 * @return the comic id in the extras, 0 when there is none
	 */
	public static long getComicIdFromExtras(String extras) {
		if (extras == null) {
			return 0;
		}
		// optLong gives 0 when the key is missing or not numeric, and it converts a numeric
		// string, so {"comicId": "42"} gives 42. Malformed text throws JSONException, which is
		// caught below, so every bad input also yields 0.
		try {
			return new JSONObject(extras).optLong("comicId");
		} catch (JSONException e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "{messageType: " + messageType + "; messageSubject: " + messageSubject + "; messageText: " + messageText
				+ "; iconURL: " + iconURL + "; extras: " + extras + "}";
	}
}
