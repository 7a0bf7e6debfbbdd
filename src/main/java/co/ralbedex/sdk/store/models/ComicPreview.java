/*
 * Models a preview filled from JSON. Both getters join the given base URL to a stored relative
 * path and return null when that path is absent.
 */
package co.ralbedex.sdk.store.models;

import java.io.Serializable;

/**
 * A preview of a comic: a thumbnail and the full media (a .jpg image or a video), as paths under the
 * static files server.
 */
public class ComicPreview implements Serializable {

	private static final long serialVersionUID = 1L;

	private String banner;

	private String video;

	public String getUrlBanner(String baseUrl) {
		return banner == null ? null : baseUrl + banner;
	}

	/**
	 * @return the full-size media URL, or null when the preview has none
	 */
	public String getUrlVideo(String baseUrl) {
		return video == null ? null : baseUrl + video;
	}
}
