package co.ralbedex.sdk.player.manifest.comic;

import android.content.Context;

/**
 * The factory for comic manifest DAO.
 */
public class ComicManifestDaoFactory {
	
	/**
	 * Returns the instance of the {@link ComicManifestDao}, determined by the "enableDecryption" flag passed as argument. 
	 * @param enableDecryption if true, it returns the {@link DecrypterXmlComicManifestDao}, {@link XmlComicManifestDao} otherwise.
	 * @return the instance of the {@link ComicManifestDao}
	 */
	public static ComicManifestDao getInstance (Context context, String comicsAppDataDirectory,  boolean enableDecryption) {
		// Each call creates a new DAO, and both kinds receive the same context and data directory.
		return enableDecryption ? new DecrypterXmlComicManifestDao (context, comicsAppDataDirectory) : new XmlComicManifestDao(context, comicsAppDataDirectory);
	}
}
