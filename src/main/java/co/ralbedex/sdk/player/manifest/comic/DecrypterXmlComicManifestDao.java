/*
 * Builds a Comic model from a manifest stored encrypted on disk: the file is located, decrypted
 * into a string, and walked with an XmlPullParser. A running slash-separated path of open elements
 * lets tags and text be matched by full position. Values under a "default" child and under a child
 * named after the chosen language id set the same field, so whichever appears later in the
 * document wins. Languages, pages and balloons are collected while open and attached to their
 * owner when the closing tag arrives. Page size attributes go through a helper that yields null on
 * missing or non-numeric values.
 */
package co.ralbedex.sdk.player.manifest.comic;

import android.content.Context;
import android.util.Xml;

import co.ralbedex.sdk.download.encryption.MFE;
import co.ralbedex.sdk.player.ConstantsReader;
import co.ralbedex.sdk.player.models.Balloon;
import co.ralbedex.sdk.player.models.Comic;
import co.ralbedex.sdk.player.models.Language;
import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.models.PageInfo;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * The DAO for a comic manifest. This implementation decrypts the manifest using an algorithm when it is parsed.
 */
public class DecrypterXmlComicManifestDao implements ComicManifestDao {
	
	/**
	 * Used with the data directory to resolve the manifest path, and passed on for decryption.
	 */
	private Context context;
	
	private String comicsAppDataDirectory;
	
	public DecrypterXmlComicManifestDao (Context context, String comicsAppDataDirectory) {
		this.context = context;
		this.comicsAppDataDirectory = comicsAppDataDirectory;
	}

	/**
	 * Returns the comic parsed from comicId's manifest, throwing ComicManifestNotFoundException
	 * when the file is absent. chosenLanguageId selects which per-language children are applied on
	 * top of the defaults; a null id builds balloon and background paths ending in "null".
	 */
	@Override
	public Comic parseComicConfiguration (String comicId, String chosenLanguageId) throws Exception {
		ArrayList<Language> languages = null;
		ArrayList<Page> pages = null;
		ArrayList<Balloon> balloons = null;
		Comic comic = null;
		XmlPullParser parser = Xml.newPullParser();
		File file = new File(ConstantsReader.getManifestFile (context, comicsAppDataDirectory, comicId));
		// Checked before decryption, so a missing manifest reports the comic id and expected path.
		if (!file.exists()) {
			throw new ComicManifestNotFoundException(comicId, file);
		}
		// The manifest is decrypted completely into memory and parsed from a StringReader.
		String manifestClearContent = MFE.getDecryptedManifestContent (context, file);
		parser.setInput(new StringReader(manifestClearContent));
		int eventType = parser.getEventType();

		Comic currentComic = null;
		Language currentLanguage = null;
		Page currentPage = null;
		Balloon currentBalloon = null;
		String name;
		// Holds the names of the open elements, for example "/xml/comic/pages" while inside pages;
		// it starts as the empty string on START_DOCUMENT.
		String currentPath = null;
		boolean done = false;
		
		// Parsing stops at the end of the document or right after an element named PROVA closes.
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {

			switch (eventType) {
            
            case XmlPullParser.START_DOCUMENT:
            	currentPath = "";
                break;
                
            case XmlPullParser.START_TAG:
                name = parser.getName();

                // A segment is appended for every start tag, including tags the code ignores, so
                // END_TAG can strip exactly one segment.
                currentPath += "/" + name;
                // These are independent checks with case-insensitive names, so a tag triggers each
                // branch whose name it matches.
                if (name.equalsIgnoreCase("languages")) {
                    languages = new ArrayList<Language>();
                } 
                if (name.equalsIgnoreCase("pages")) {
                    pages = new ArrayList<Page>();
                }
                
                if (name.equalsIgnoreCase("balloons")) {
                    balloons = new ArrayList<Balloon>();
                }
                
                if(name.equalsIgnoreCase("balloon")){
                    currentBalloon = new Balloon();
                }
                
                if (name.equalsIgnoreCase("language")) {
                	currentLanguage = new Language();
                    String attributeValue = parser.getAttributeValue(null, "id");
                    currentLanguage.setId(attributeValue);
                    // flip is tri-state: null when the attribute is absent, otherwise true only
                    // for "true" ignoring case. rtl and default fall back to false when missing.
                    Boolean isFlip = (parser.getAttributeValue(null, "flip") == null) ? null
                            : Boolean.valueOf(parser.getAttributeValue(null, "flip"));
                    currentLanguage.setFlip(isFlip);
                    Boolean isRtl = (parser.getAttributeValue(null, "rtl") == null) ? false
                            : Boolean.parseBoolean(parser.getAttributeValue(null, "rtl"));
                    currentLanguage.setRtl(isRtl);
                    Boolean isDefault = (parser.getAttributeValue(null, "default") == null) 
                    	? false
                        : Boolean.parseBoolean(parser.getAttributeValue(null, "default"));
                    currentLanguage.setDefault(isDefault);
                }
                
                if (name.equalsIgnoreCase("page")) {
                	currentPage = new Page();
                    String attributeValue = parser.getAttributeValue(null, "id");
                    currentPage.setId(attributeValue);
                }
                
                // Needs an open page. The flags are set on the start tag so the TEXT handling
                // below can already see whether the background is localized.
                if (name.equalsIgnoreCase("background")) {
                    Boolean isBackgroundFlip = (parser.getAttributeValue(null, "flip") == null) ? null
                            : Boolean.valueOf(parser.getAttributeValue(null, "flip"));
                    currentPage.setBackgroundFlip(isBackgroundFlip);
                    currentPage.setBackgroundLocalized(
                    	(parser.getAttributeValue(null, "localized") == null) ? 
                    	null : Boolean.valueOf(parser.getAttributeValue(null, "localized"))
                    );
                }
                
                // Page info can be set twice, from the default element and from the chosen
                // language's element; the later one overwrites, even with a null result from
                // extractPageInfo.
                if ("/xml/comic/pages/page/pageinfo/default".equals(currentPath)) {
            		PageInfo pageInfo = extractPageInfo(parser);
            		currentPage.setPageInfo(pageInfo);
                }
                
                boolean isTheTagPageInfoWithTheLanguageSelectedForLocalizationPage = 
                	chosenLanguageId != null && 
	                !"".equals(chosenLanguageId) &&
	                ("/xml/comic/pages/page/pageinfo/" + chosenLanguageId).equals(currentPath);
                
                if (isTheTagPageInfoWithTheLanguageSelectedForLocalizationPage) {
                	PageInfo pageInfo = extractPageInfo(parser);
                	currentPage.setPageInfo(pageInfo);
                }
                
                // Title, package type and comic type are copied from attributes; an absent
                // attribute gives null.
                if (name.equalsIgnoreCase("comic")) {
                	currentComic = new Comic();
                    String attributeValue = parser.getAttributeValue(null, "id");
                    currentComic.setId(attributeValue);
                    attributeValue = parser.getAttributeValue(null, "title");
                    currentComic.setTitle(attributeValue);
                    attributeValue = parser.getAttributeValue(null, "package_type");
                    currentComic.setPackageType(attributeValue);
                    
                    String comicType = parser.getAttributeValue(null, "comic_type");
                    currentComic.setComicType (comicType);
                }
                break;
            
            case XmlPullParser.END_TAG:
                name = parser.getName();

                // Removes "/name" from the end of the path. Closing pages inside
                // "/xml/comic/pages" cuts 6 characters, leaving "/xml/comic"; this relies on each
                // end tag naming the element it closes.
                currentPath = currentPath.substring(0, (currentPath.length() - name.length() - 1));
                // At most one branch runs per end tag. The comic is kept only once its closing tag
                // is seen, and collected lists are attached to the current comic or page when
                // their container closes.
                if (name.equalsIgnoreCase("comic") && currentComic != null) {
                	comic = currentComic;
                } else if (name.equalsIgnoreCase("languages") && languages != null) {
                    currentComic.setLanguages(languages);
                } else if (name.equalsIgnoreCase("pages") && pages != null) {
                    currentComic.setPages(pages);
                } else if (name.equalsIgnoreCase("balloons") && pages != null) {
                    currentPage.setBalloons(balloons);
                }
                  else if (name.equalsIgnoreCase("language") && currentLanguage != null) {
                    // Each language, page or balloon is appended when it closes, so its nested
                    // values are already set.
                    languages.add(currentLanguage);
                } else if (name.equalsIgnoreCase("page") && currentPage != null) {
                    pages.add(currentPage);
                } 
                  else if (name.equalsIgnoreCase("balloon") && currentPage != null) {
                      balloons.add(currentBalloon);
                  } else if (name.equalsIgnoreCase("PROVA")) {
                    done = true;
                }                
                break;

            case XmlPullParser.TEXT:
                String text = parser.getText();
                
                // Each balloon field has a default path and a chosen-language path, so the last
                // matching element in the document decides. Float.parseFloat throws
                // NumberFormatException on non-numeric text, which ends parsing with an exception.
                if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/src/default")) {
                	currentBalloon.setSrc(text);
                }
                if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/src/" + chosenLanguageId)) {
                	currentBalloon.setSrc(text);
                }
                
                if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/default/x")) {
                	currentBalloon.setX(Float.parseFloat(text));
                }
                if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/" + chosenLanguageId + "/x")) {
                	currentBalloon.setX(Float.parseFloat(text));
                }
                
                if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/default/y")) {
                	currentBalloon.setY(Float.parseFloat(text));
                }
                if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/" + chosenLanguageId + "/y")) {
                	currentBalloon.setY(Float.parseFloat(text));
                }
                
                if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/default/x_zoom")) {
                	currentBalloon.setxZoom(Float.parseFloat(text));
                }
                if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/" + chosenLanguageId + "/x_zoom")) {
                	currentBalloon.setxZoom(Float.parseFloat(text));
                }
                
                if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/default/y_zoom")) {
                	currentBalloon.setyZoom(Float.parseFloat(text));
                }
                if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/" + chosenLanguageId + "/y_zoom")) {
                	currentBalloon.setyZoom(Float.parseFloat(text));
                }
                
                // The manifest stores growth as a delta added to 1: a value of 0.25 becomes a
                // ratio of 1.25, and 0 gives 1.
                if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/default/growth_ratio")) {
                	float zoomGrowthRatioDelta = Float.parseFloat(text);
                	float zoomGrowthRatio = 1 + zoomGrowthRatioDelta;
                	currentBalloon.setZoomGrowthRatio(zoomGrowthRatio);
                }
                if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/" + chosenLanguageId + "/growth_ratio")) {
                	float zoomGrowthRatioDelta = Float.parseFloat(text);
                	float zoomGrowthRatio = 1 + zoomGrowthRatioDelta;
                	currentBalloon.setZoomGrowthRatio(zoomGrowthRatio);
                }
                
                // Text directly inside background is used when localized is absent or false. When
                // it is true, the value comes only from the default or chosen-language child
                // below.
                if (currentPath.equals("/xml/comic/pages/page/background")) {
                	if (currentPage.isBackgroundLocalized() == null) {
                		currentPage.setBackground(text);
                	} else if (!currentPage.isBackgroundLocalized()) {
                		currentPage.setBackground(text);
                	} else {
                		 //NOT SUPPORTED;
                	}
                }

                if (currentPath.equals("/xml/comic/pages/page/background/default")) {
                	currentPage.setBackground(text);
                }
                
                if (currentPath.equals("/xml/comic/pages/page/background/" + chosenLanguageId)) {
                	currentPage.setBackground(text);
                }
                break;
            }

			eventType = parser.next();
		}
		
		// The id argument replaces whatever id the comic element carried. If no comic element
		// closed, comic is still null here and this throws a NullPointerException.
		comic.setId(comicId);
		return comic;
	}
	
	/**
	 * Extracts the data of the "pageInfo" tag.
	 * @param parser the XML parser.
	 * @return the instance of pageInfo extracted. Returns null if no data was possible to extract.
	 */
	private static PageInfo extractPageInfo (XmlPullParser parser) {
		// Float.valueOf throws for a missing (null) or non-numeric attribute, and the catch turns
		// either case into a null result. Width is passed first: height="1024" width="768" gives
		// PageInfo(768, 1024).
		String heightPageInfoString = parser.getAttributeValue(null, "height");
		String widthPageInfoString = parser.getAttributeValue(null, "width");
		PageInfo pageInfo = null;
		try {
			Float height = Float.valueOf(heightPageInfoString);
			Float width = Float.valueOf(widthPageInfoString);
			pageInfo = new PageInfo (width, height);
		} catch (Exception ex) {
			// Missing or invalid attributes leave the page info null.
		}
		
		return pageInfo;
	}
	
}
