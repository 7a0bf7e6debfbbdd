/*
 * Creates, and later removes, the app's data, zips and comics folders, each resolved under
 * SDFileManager's SD root. VbApplication.init calls the creation at start, and ComicUnpackageUtils
 * reuses deleteRecursively.
 */
package co.ralbedex.sdk.download.sd;

import java.io.File;

import com.cylenix.io.SDFileManager;

/**
 * The app's data folders on the external storage (SD), given relative to its root.
 */
public class SDContentManager {

	public static void createSDDataDirectories(String appDataDirectory, String zipsAppDataDirectory, String comicsAppDataDirectory) {
		// mkdirs also creates missing parents and does nothing for folders that already exist, so
		// repeated calls are harmless.
		getSDFile(appDataDirectory).mkdirs();
		getSDFile(zipsAppDataDirectory).mkdirs();
		getSDFile(comicsAppDataDirectory).mkdirs();
	}

	/**
	 * Deletes the zips and comics folders with all they hold, then the data folder if nothing else
	 * (such as the log folder) is left in it.
	 */
	public static void cleanSDDataDirectories(String appDataDirectory, String zipsAppDataDirectory, String comicsAppDataDirectory) {
		deleteRecursively(getSDFile(zipsAppDataDirectory));
		deleteRecursively(getSDFile(comicsAppDataDirectory));
		// File.delete fails on a folder that is not empty, which is how the data folder survives
		// while other files remain in it.
		getSDFile(appDataDirectory).delete();
	}

	private static File getSDFile(String relativePath) {
		return new File(SDFileManager.getSDAbsolutePath(), relativePath);
	}

	public static void deleteRecursively(File file) {
		// listFiles returns null for a plain file or a missing path, so the recursion stops there
		// and only delete runs.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
