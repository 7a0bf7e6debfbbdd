/*
 * Abstract, serializable description of downloadable content (id, title, description), plus a
 * static helper that gives where its zip is placed on external storage.
 */
package co.ralbedex.sdk.download.models;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.Serializable;

/**
 * A content item that can be downloaded as a zip to the SD card.
 */
public abstract class ComicContent implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract long getContentID();

	public abstract String getTitle();

	public abstract String getDescription();

	/**
	 * The local zip of a comic: &lt;SD root&gt;/&lt;zipsAppDataDirectory&gt;/&lt;comicId&gt;.zip, as a file Uri.
	 */
	public static Uri getZipComicLocalSdUri(long comicId, String zipsAppDataDirectory) {
		// For example, comic 42 with directory "zips" gives <external storage>/zips/42.zip.
		// Nothing is created here; the Uri only names the path.
		File zip = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + zipsAppDataDirectory, comicId + ".zip");
		return Uri.fromFile(zip);
	}
}
