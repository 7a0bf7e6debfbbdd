/*
 * Builds a manifest path by joining the external storage root, the folder from
 * Comic.getComicFolder and manifest.xml.
 */
package co.ralbedex.sdk.player;

import android.content.Context;
import android.os.Environment;

import co.ralbedex.sdk.player.models.Comic;

/**
 * Constants of the comic reader.
 */
public class ConstantsReader {

	/**
	 * Name of the manifest file inside the comic folder.
	 */
	private static final String MANIFEST_FILE_NAME = "manifest.xml";

	/**
	 * Absolute path of the manifest of a comic, e.g. "/sd/vsbs_dta/comics/42/data/manifest.xml".
	 */
	public static String getManifestFile(Context context, String comicsAppDataDirectory, String comicId) {
		// The parts are joined by plain concatenation, so the folder from Comic.getComicFolder
		// must begin with a slash for the path to be valid.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ Comic.getComicFolder(context, comicsAppDataDirectory, comicId) + "/" + MANIFEST_FILE_NAME;
	}
}
