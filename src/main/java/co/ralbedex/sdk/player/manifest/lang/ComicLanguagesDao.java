/*
 * Contract for reading a comic's languages: parse once by comic id, then ask for the default
 * language or the full list.
 */
package co.ralbedex.sdk.player.manifest.lang;

import co.ralbedex.sdk.player.models.Language;

import java.util.List;

public interface ComicLanguagesDao {
	
	public void parseComicLanguages(long comicId) throws Exception;
	
	public Language getDefaultLanguage();

	public List<Language> getAvailableLanguages();
	
}
