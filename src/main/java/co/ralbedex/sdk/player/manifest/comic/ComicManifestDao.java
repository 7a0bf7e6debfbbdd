package co.ralbedex.sdk.player.manifest.comic;

import co.ralbedex.sdk.player.models.Comic;

/**
 * The DAO for a comic manifest. It is an XML.
 */
public interface ComicManifestDao {

	/**
	 * Parses a comic XML manifest to a model representation.
	*/
	public Comic parseComicConfiguration (String comicId, String selectedLanguage) throws Exception;

}
