/*
 * Produces a ComicManifestInfo holding a comic's available languages, default language and parsed
 * Comic by combining a language DAO and a manifest DAO obtained from factories. fromManifest first
 * builds both DAOs with forceComicManifestEncryption set to true and, if parsing throws anything,
 * rebuilds them with false and tries once more. The DAOs live in fields set by
 * initializeComicManifestParsers, so that call must come before parsingXmlConfigurations. A single
 * lazily created static instance is handed out.
 */
package co.ralbedex.sdk.player.manifest.composite;

import android.content.Context;
import android.util.Log;

import co.ralbedex.sdk.player.manifest.comic.ComicManifestDao;
import co.ralbedex.sdk.player.manifest.comic.ComicManifestDaoFactory;
import co.ralbedex.sdk.player.manifest.lang.ComicLanguageDaoFactory;
import co.ralbedex.sdk.player.manifest.lang.ComicLanguagesDao;
import co.ralbedex.sdk.player.models.Comic;
import co.ralbedex.sdk.player.models.Language;

import java.util.List;

public final class ComicManifestCompositeDao {

	private static final String TAG = "ComicManifestCompositeDao";

	private static ComicManifestCompositeDao instance = null;

	/**
	 * The instance is created on the first call; later calls return it and ignore their context
	 * and directory arguments.
	 */
	public static final ComicManifestCompositeDao getInstance(Context context, String comicsAppDataDirectory) {
		if(instance == null){
			instance = new ComicManifestCompositeDao(context, comicsAppDataDirectory);
		}
		return instance;
	}

	/**
	 * Plain result holder filled by parsingXmlConfigurations; any field may stay null.
	 */
	public static class ComicManifestInfo {
		private Language defaultLanguage = null;
		private List<Language> availableLanguages = null;
		private Comic comic = null;
		
		public Language getDefaultLanguage() {
			return defaultLanguage;
		}
		public void setDefaultLanguage(Language defaultLanguage) {
			this.defaultLanguage = defaultLanguage;
		}
		public List<Language> getAvailableLanguages() {
			return availableLanguages;
		}
		public void setAvailableLanguages(List<Language> availableLanguages) {
			this.availableLanguages = availableLanguages;
		}
		public Comic getComic() {
			return comic;
		}
		public void setComic(Comic comic) {
			this.comic = comic;
		}
	}

	/**
	 * Both DAOs stay null until fromManifest runs and are replaced on every call and on the retry.
	 */
	protected ComicLanguagesDao comicLanguagesDao;
	protected ComicManifestDao comicManifestDao;

	private final String comicsAppDataDirectory;
	private final Context context;

	public ComicManifestCompositeDao(Context context, String comicsAppDataDirectory)  {
		this.comicsAppDataDirectory = comicsAppDataDirectory;
		this.context = context;
	}

	private void initializeComicManifestParsers(boolean forceComicManifestEncryption){
		comicLanguagesDao = ComicLanguageDaoFactory.getInstance(context, comicsAppDataDirectory, forceComicManifestEncryption);
		comicManifestDao = ComicManifestDaoFactory.getInstance(context, comicsAppDataDirectory, forceComicManifestEncryption);
	}

	/**
	 * The first attempt passes true to the factories and the retry passes false; an exception from
	 * the retry is logged and rethrown to the caller.
	 */
	public ComicManifestInfo fromManifest(long comicToReadId, String requestedLanguageId) throws Exception{
		boolean forceComicManifestEncryption = true;
		initializeComicManifestParsers(forceComicManifestEncryption );

		ComicManifestInfo info = null;
		try {
			info = parsingXmlConfigurations(comicToReadId, requestedLanguageId);
		} catch (Exception e) {
			// Retry without decryption
			forceComicManifestEncryption = false;

			initializeComicManifestParsers(forceComicManifestEncryption );

			try {
				info = parsingXmlConfigurations(comicToReadId, requestedLanguageId);
			} catch (Exception e2) {
				Log.e(getClass().getSimpleName(), "Error on parsingXmlConfigurations",e);
				throw e2;
			}

		}

		return info;
	}

	/**
	 * Parses the languages and the comic manifest; falls back to the default
	 * language when no language is requested.
	 */
	private ComicManifestInfo parsingXmlConfigurations(long comicToReadId, String requestedLanguageId) throws Exception
	{
		ComicManifestInfo info = new ComicManifestInfo();
		// PARSING CONFIGURATION FILE
		Comic comic = null;
		// parseComicLanguages must run before the getters below, which read what it parsed.
		comicLanguagesDao.parseComicLanguages(comicToReadId);		
		List<Language> comicAvailableLanguages = comicLanguagesDao.getAvailableLanguages();
		Language comicDefaultLanguage = comicLanguagesDao.getDefaultLanguage();

		info.setAvailableLanguages(comicAvailableLanguages);
		info.setDefaultLanguage(comicDefaultLanguage);
		
		if(comicDefaultLanguage == null)
		{
			Log.e(TAG, "Cannot parse defaultLanguage for comic with id "+comicToReadId);
		}		
		// An absent or empty requested id is replaced by the default language's id before the
		// manifest is parsed.
		if(null == requestedLanguageId || requestedLanguageId.equals("")) 
		{
			requestedLanguageId = comicDefaultLanguage.getId();
		}

		// The numeric comic id is passed as its decimal string, e.g. 42 becomes "42".
		comic = comicManifestDao.parseComicConfiguration(comicToReadId+"", requestedLanguageId);
		
		info.setComic(comic);

		return info;
	}


}
