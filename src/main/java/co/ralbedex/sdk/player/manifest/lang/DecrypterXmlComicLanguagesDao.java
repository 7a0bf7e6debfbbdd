/*
 * Reads the language list of an encrypted comic manifest. parseComicLanguages finds the manifest
 * file for a comic id, decrypts it into a string and walks it with an XML pull parser, building
 * one Language per language element. The getters work only after a parse has finished without
 * throwing. After a successful parse, a second call throws and a new instance is needed.
 */
package co.ralbedex.sdk.player.manifest.lang;

import android.content.Context;
import android.util.Xml;

import co.ralbedex.sdk.download.encryption.MFE;
import co.ralbedex.sdk.player.ConstantsReader;
import co.ralbedex.sdk.player.manifest.comic.ComicManifestNotFoundException;
import co.ralbedex.sdk.player.models.Language;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the comic languages from the encrypted comic manifest with a pull parser
 */
public class DecrypterXmlComicLanguagesDao implements ComicLanguagesDao {
	
	private String comicsAppDataDirectory;
	/**
	 * Set only at the end of a parse that ran without throwing. After a failed parse the getters
	 * still throw, but parseComicLanguages may be called again.
	 */
	private boolean isInit = false;
	private Context context = null;
	private ArrayList<Language> languages = null;
	private long comicId;
	
	public DecrypterXmlComicLanguagesDao(Context myContext, String comicsAppDataDirectory){
		super();
		this.context = myContext;
		this.comicsAppDataDirectory = comicsAppDataDirectory;
	}

	public void parseComicLanguages(long comicId) throws Exception{
		// Stored before the state check and before any file access, so
		// DefaultLanguageNotFoundException can report the id later.
		this.comicId = comicId;
		if(isInit){
			throw new IllegalStateException("object already init! Recreate a new object instance!");
		}
		
		// Stays null until a languages start tag is seen, and is copied to the field only after
		// the whole document has been read.
		ArrayList<Language> languages = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		// The id is turned into its decimal string, e.g. 42 becomes "42", and ConstantsReader maps
		// it to the manifest path.
		File file = new File(ConstantsReader.getManifestFile(this.context, comicsAppDataDirectory, ""+comicId));
		if(!file.exists()){
			throw new ComicManifestNotFoundException(""+comicId, file);
		}
		// The whole decrypted manifest is held in memory as one string and given to the parser
		// through a StringReader.
		String data = MFE.getDecryptedManifestContent(context, file);
		
		parser.setInput(new StringReader(data));

		int eventType = parser.getEventType();
		
		Language currentLanguage = null;
		String currentPath = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = null;
			String attribute = null;

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				currentPath = "";
				break;

			case XmlPullParser.START_TAG:
				name = parser.getName();

				currentPath += "/"+name;
				
				// memorize list for languages
				if (name.equalsIgnoreCase("languages")) {
					// Each languages start tag begins a fresh list, so if there are two such
					// elements only the entries of the last one remain.
					languages = new ArrayList<Language>();
				}
				
				if (name.equalsIgnoreCase("language")){
					// All values come from attributes of the start tag; the element's text is
					// never read.
					currentLanguage = new Language();

					attribute = parser.getAttributeValue(null, "id");
					if(attribute != null){
						currentLanguage.setId(attribute);
					}
					
					attribute = parser.getAttributeValue(null, "flip");
					// A missing flip stays null, so "not set" differs from false. Boolean.valueOf
					// is true only for "true" in any letter case, e.g. "TRUE" gives true and "yes"
					// gives false.
					Boolean _flip = attribute == null ? null : Boolean.valueOf(parser.getAttributeValue(null, "flip"));
					currentLanguage.setFlip(_flip);

					attribute = parser.getAttributeValue(null, "rtl");
					// Unlike flip, a missing rtl attribute becomes false.
					Boolean _rtl = attribute == null ? false : Boolean.valueOf(parser.getAttributeValue(null, "rtl"));
					currentLanguage.setRtl(_rtl);

					attribute = parser.getAttributeValue(null, "default");
					// A missing default becomes false, so every parsed Language has a non-null
					// isDefault and getDefaultLanguage can unbox it.
					Boolean _isDefault = attribute == null ? false : Boolean.valueOf(parser.getAttributeValue(null, "default"));
					currentLanguage.setDefault(_isDefault);

				}
				
				break;

			case XmlPullParser.END_TAG:
				name = parser.getName();
				currentPath = currentPath.substring(0, currentPath.length()-name.length()-1);
				// A language is added when its end tag closes, so the list must already exist from
				// an enclosing languages start tag.
				if (name.equalsIgnoreCase("language") && currentLanguage != null){
					languages.add(currentLanguage);
				}
				
				break;

			case XmlPullParser.TEXT:
				break;
			}

			eventType = parser.next();

		}
		
		this.isInit = true;
		this.languages = languages;
	}

	@Override
	public Language getDefaultLanguage() {
		if(!this.isInit){
			throw new IllegalStateException("parser not init!");
		}
		// Returns the first language flagged as default, in manifest order. For example, with en
		// (default false) then fr (default true), the result is fr.
		ArrayList<Language> languages = this.getAvailableLanguages();
		if(languages != null){
			for(Language l : languages){
				if(l != null && l.isDefault()){
					return l;
				}
			}
		}
		// Reached when the list is null or empty, or when no entry has default set to true.
		throw new DefaultLanguageNotFoundException(this.comicId);
	}

	@Override
	public ArrayList<Language> getAvailableLanguages() {
		if(!this.isInit){
			throw new IllegalStateException("parser not init!");
		}
		// Returns the stored list itself, so a caller's changes are seen by later calls to
		// getDefaultLanguage.
		return this.languages;
	}

}
