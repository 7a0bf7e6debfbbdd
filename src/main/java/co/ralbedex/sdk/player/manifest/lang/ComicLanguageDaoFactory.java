package co.ralbedex.sdk.player.manifest.lang;

import android.content.Context;

public class ComicLanguageDaoFactory {
	
	/**
	 * local factory
	 * @param myContext
	 * @param isEncrypted
	 * @return instance of ComicLanguagesDao
	 */
	public static ComicLanguagesDao getInstance(Context myContext, String comicsAppDataDirectory, boolean isEncrypted) {
		// Picks the reader by whether the manifest is stored encrypted. Each instance can parse
		// only one comic.
		if (isEncrypted) {
			return new DecrypterXmlComicLanguagesDao(myContext, comicsAppDataDirectory);
		} else {
			return new XmlComicLanguagesDao(myContext, comicsAppDataDirectory);
		}
	}

}
