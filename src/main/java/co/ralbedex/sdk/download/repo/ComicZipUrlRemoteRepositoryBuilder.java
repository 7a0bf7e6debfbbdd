/*
 * Builds one comic's download URL by appending comicId and token query parameters to
 * ConstantsSDK.urls.COMICS_DOWNLOAD_REPOSITORY_URL, which is null until the server URLs are set.
 */
package co.ralbedex.sdk.download.repo;

import android.net.Uri;

import co.ralbedex.sdk.ConstantsSDK;

/**
 * The URL of one comic's zip for one user: the server hands it only for a comic in that user's
 * library.
 */
public class ComicZipUrlRemoteRepositoryBuilder {

	private final long comicId;

	private final String userToken;

	public ComicZipUrlRemoteRepositoryBuilder(long comicId, String userToken) {
		this.comicId = comicId;
		this.userToken = userToken;
	}

	/**
	 * Null while the server URLs are not set.
	 */
	public String getComicRepositoryURL() {
		if (ConstantsSDK.urls.COMICS_DOWNLOAD_REPOSITORY_URL == null) {
			return null;
		}
		// appendQueryParameter encodes the values and keeps any query already in the base URL,
		// e.g. comic 42 gives <base>?comicId=42&token=<token>.
		return Uri.parse(ConstantsSDK.urls.COMICS_DOWNLOAD_REPOSITORY_URL).buildUpon()
				.appendQueryParameter("comicId", String.valueOf(comicId))
				.appendQueryParameter("token", userToken)
				.build().toString();
	}
}
