/*
 * Unpacks a comic in two steps that must run in order. unzipComicFileFromSd first deletes
 * <SD>/<comicsAppDataDirectory>/<comicId> and then extracts the zip into it. renameContentFolder
 * then requires that exactly one folder was extracted and renames it to data. Calling the rename
 * without a fresh unzip fails whenever the comic folder holds anything other than one subfolder.
 */
package co.ralbedex.sdk.download.unpack;

import android.net.Uri;

import co.ralbedex.sdk.download.sd.SDContentManager;

import com.cylenix.io.SDFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A comic's zip holds one folder with the comic's content (manifest, backgrounds/, balloons/).
 * It is unpacked into <SD>/<comicsAppDataDirectory>/<comicId>/ and that folder is then renamed to
 * "data", the comic folder the reader opens.
 */
public class ComicUnpackageUtils {

	private static final String CONTENT_FOLDER = "data";

	private static File getComicDirectory(long comicId, String comicsAppDataDirectory) {
		return new File(SDFileManager.getSDAbsolutePath() + "/" + comicsAppDataDirectory + "/" + comicId);
	}

	public static void unzipComicFileFromSd(Uri zipLocalUri, String comicsAppDataDirectory, long comicId) throws IOException {
		File comicDirectory = getComicDirectory(comicId, comicsAppDataDirectory);
		// Clearing the folder first means leftovers from an earlier unpack never mix with the new
		// content.
		SDContentManager.deleteRecursively(comicDirectory);
		try (ZipFile zipFile = new ZipFile(zipLocalUri.getPath())) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(comicDirectory, entry.getName());
				// Folder entries only create folders; zips that leave them out still work, because
				// each file's parent folders are made below.
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
					// Copies in 8 KB chunks. Both streams close after each entry through
					// try-with-resources, and the ZipFile closes when the loop ends or throws.
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				}
			}
		}
	}

	public static void renameContentFolder(long comicId, String comicsAppDataDirectory) throws IOException {
		File comicDirectory = getComicDirectory(comicId, comicsAppDataDirectory);
		File[] unpacked = comicDirectory.listFiles();
		// A zip with a single top folder passes; a zip with files at its root, or with two top
		// folders, throws.
		if (unpacked == null || unpacked.length != 1 || !unpacked[0].isDirectory()) {
			throw new IOException("The zip of comic " + comicId + " does not hold one content folder");
		}
		// renameTo reports failure only by returning false, so that result is turned into an
		// IOException here.
		if (!unpacked[0].renameTo(new File(comicDirectory, CONTENT_FOLDER))) {
			throw new IOException("Cannot rename " + unpacked[0]);
		}
	}
}
