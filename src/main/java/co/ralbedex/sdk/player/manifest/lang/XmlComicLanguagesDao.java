/*
 * Reads the language list of a plain, unencrypted comic manifest. The manifest file is streamed
 * straight into an XML pull parser, and one Language is built per language element. The parse must
 * run once and finish without throwing before either getter will answer. A second parse on the
 * same instance throws after a successful one.
 */
package co.ralbedex.sdk.player.manifest.lang;

import android.content.Context;
import android.util.Xml;

import co.ralbedex.sdk.player.ConstantsReader;
import co.ralbedex.sdk.player.models.Language;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the comic languages from the plain comic manifest with a pull parser
 */
public class XmlComicLanguagesDao implements ComicLanguagesDao {
	
	private String comicsAppDataDirectory;
	private boolean isInit = false;
	private Context context = null;
	private ArrayList<Language> languages = null;
	private long comicId;
	
	public XmlComicLanguagesDao(Context myContext, String comicsAppDataDirectory){
		super();
		this.context = myContext;
		this.comicsAppDataDirectory = comicsAppDataDirectory;
	}

	public void parseComicLanguages(long comicId) throws Exception{
		// Recorded even if the call then fails, so the id is there for
		// DefaultLanguageNotFoundException.
		this.comicId = comicId;
		
		if(isInit){
			throw new IllegalStateException("object already init! Recreate a new object instance!");
		}
		
		ArrayList<Language> languages = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		// There is no existence check here. A missing file makes FileInputStream throw
		// FileNotFoundException, and the object stays uninitialised.
		File file = new File(ConstantsReader.getManifestFile(this.context, comicsAppDataDirectory, ""+comicId));
		
		// The stream is closed when the parse ends, whether it succeeds or throws.
		try (FileInputStream fis = new FileInputStream(file);
			java.io.Reader reader = new InputStreamReader(fis)) {
			// The reader decodes the file bytes with the platform default charset before the
			// parser sees them.
			parser.setInput(reader);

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
						// A new languages start tag replaces any earlier list, so only the entries
						// of the last such element are kept.
						languages = new ArrayList<Language>();
					}
					
					if (name.equalsIgnoreCase("language")){
						// Attributes are read straight from the start tag; text content is
						// skipped.
						currentLanguage = new Language();

						attribute = parser.getAttributeValue(null, "id");
						if(attribute != null){
							currentLanguage.setId(attribute);
						}
						
						attribute = parser.getAttributeValue(null, "flip");
						// A missing flip is kept as null, while "true" in any case gives true and
						// any other value gives false.
						Boolean _flip = attribute == null ? null : Boolean.valueOf(parser.getAttributeValue(null, "flip"));
						currentLanguage.setFlip(_flip);

						attribute = parser.getAttributeValue(null, "rtl");
						// A missing rtl becomes false rather than null.
						Boolean _rtl = attribute == null ? false : Boolean.valueOf(parser.getAttributeValue(null, "rtl"));
						currentLanguage.setRtl(_rtl);

						attribute = parser.getAttributeValue(null, "default");
						// A missing default also becomes false, so isDefault is never null for a
						// parsed language.
						Boolean _isDefault = attribute == null ? false : Boolean.valueOf(parser.getAttributeValue(null, "default"));
						currentLanguage.setDefault(_isDefault);

					}
					
					break;

				case XmlPullParser.END_TAG:
					name = parser.getName();
					currentPath = currentPath.substring(0, currentPath.length()-name.length()-1);
					if (name.equalsIgnoreCase("language") && currentLanguage != null){
						// The list must have been created by a languages start tag before the
						// first language element closes.
						languages.add(currentLanguage);
					}
					
					break;

				case XmlPullParser.TEXT:
					break;
				}

				eventType = parser.next();

			}

		}
		
		// Set only after the stream is closed and the whole document was read without throwing.
		this.isInit = true;
		this.languages = languages;
	}

	@Override
	public Language getDefaultLanguage() {
		if(!this.isInit){
			throw new IllegalStateException("parser not init!");
		}
		// Walks the list in manifest order and returns the first entry with default set to true.
		ArrayList<Language> languages = this.getAvailableLanguages();
		if(languages != null){
			for(Language l : languages){
				if(l != null && l.isDefault()){
					return l;
				}
			}
		}
		// Thrown when the list is null or empty, or when no language is marked as default.
		throw new DefaultLanguageNotFoundException(this.comicId);
	}

	@Override
	public ArrayList<Language> getAvailableLanguages() {
		if(!this.isInit){
			throw new IllegalStateException("parser not init!");
		}
		// Gives back the field itself, not a copy.
		return this.languages;
	}

}
