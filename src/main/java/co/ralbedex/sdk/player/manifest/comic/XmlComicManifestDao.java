/*
 * Reads a comic's XML manifest from disk and builds a Comic with its languages, pages and
 * balloons, taking per-language values for the chosen language id. One pull-parser loop keeps the
 * open tags as a slash-separated path. Start tags create models and read their attributes. Text
 * events fill fields by matching exact paths. End tags attach each finished child to its parent
 * list or object. Default and language-specific elements write the same fields, so whichever comes
 * later in the document wins.
 */
package co.ralbedex.sdk.player.manifest.comic;

import android.content.Context;
import android.util.Xml;

import co.ralbedex.sdk.player.ConstantsReader;
import co.ralbedex.sdk.player.models.Balloon;
import co.ralbedex.sdk.player.models.Comic;
import co.ralbedex.sdk.player.models.Language;
import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.models.PageInfo;

import com.cylenix.io.SDFileManager;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class XmlComicManifestDao implements ComicManifestDao
{
	/**
	 * Used with comicsAppDataDirectory only to resolve the manifest file path through
	 * ConstantsReader.
	 */
	private Context context;

	private String comicsAppDataDirectory;

	public XmlComicManifestDao(Context context, String comicsAppDataDirectory)
	{
		this.context = context;
		this.comicsAppDataDirectory = comicsAppDataDirectory;
	}

	/**
	 * Throws ComicManifestNotFoundException when the file is missing; parser errors and
	 * number-format errors from balloon values also propagate to the caller.
	 */
	@Override
	public Comic parseComicConfiguration(final String comicId, String chosenLanguageId) throws Exception {
		
		Comic comic = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		File manifestFile = new File(ConstantsReader.getManifestFile(context, comicsAppDataDirectory, comicId));
		
		ArrayList<Language> languages = null;
		ArrayList<Page> pages = null;
		ArrayList<Balloon> balloons = null;
		
		if(manifestFile.exists()){
			// The whole file is read into memory and parsed from a StringReader, so the parser
			// never holds the file open.
			String manifestClearContent = SDFileManager.read(manifestFile);
			parser.setInput(new StringReader(manifestClearContent));
		}else{
			throw new ComicManifestNotFoundException(comicId ,manifestFile); 
		}

		// Before the first next() the parser reports START_DOCUMENT, which is where currentPath is
		// set to the empty string the appends below build on.
		int eventType = parser.getEventType();
		Comic currentComic = null;
		Language currentLanguage = null;
		Page currentPage = null;
		Balloon currentBalloon = null;
		
		// slash-separated path of the currently open tags
		String currentPath = null;
		
		boolean done = false;
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				currentPath = "";
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				// Opening <xml>, <comic>, <pages> in turn yields "/xml/comic/pages"; every path
				// match below compares against this string, so element nesting must match exactly.
				currentPath = currentPath+"/"+name;

				if (name.equalsIgnoreCase("languages")) {
					languages = new ArrayList<Language>();
				}

				if (name.equalsIgnoreCase("pages")) {
					pages = new ArrayList<Page>();
				}

				if (name.equalsIgnoreCase("balloons")) {
					balloons = new ArrayList<Balloon>();
				}
				
				if (name.equalsIgnoreCase("balloon")) {
					currentBalloon = new Balloon();
				}
				
				if (name.equalsIgnoreCase("language")) {
					currentLanguage = new Language();
					
					// read Language attributes
					String id = parser.getAttributeValue(null, "id");
					currentLanguage.setId(id);

					// flip keeps three states and stays null when the attribute is absent, while
					// rtl and default fall back to false.
					Boolean flip = parser.getAttributeValue(null,"flip")==null ? null : Boolean.valueOf( parser.getAttributeValue(null,"flip") );
					currentLanguage.setFlip(flip); //null, tricky
					
					Boolean rtl = parser.getAttributeValue(null,"rtl")==null ? false : Boolean.valueOf( parser.getAttributeValue(null,"rtl") );
					currentLanguage.setRtl(rtl);
					
					Boolean isDefault = parser.getAttributeValue(null,"default")==null ? false : Boolean.valueOf( parser.getAttributeValue(null,"default") );
					currentLanguage.setDefault(isDefault);
				}
				
				if (name.equalsIgnoreCase("page")) {
					currentPage = new Page();
					
					// read Page attributes
					String id = parser.getAttributeValue(null, "id");
					currentPage.setId(id);
				}
				
				// Attributes are read at the start tag so that isBackgroundLocalized() is already
				// set when the background's own text arrives.
				if (name.equalsIgnoreCase("background")) {					
					Boolean flip = parser.getAttributeValue(null,"flip")==null ? null : Boolean.valueOf(parser.getAttributeValue(null,"flip"));
					currentPage.setBackgroundFlip(flip); //null, tricky
					
					Boolean localized = parser.getAttributeValue(null,"localized")==null ? null : Boolean.valueOf(parser.getAttributeValue(null,"localized")); //null, tricky
					currentPage.setBackgroundLocalized(localized);
				}
				
				// Both this branch and the next replace the page's PageInfo, so the element that
				// comes later in the document decides it.
				if ("/xml/comic/pages/page/pageinfo/default".equals(currentPath) ) {
					PageInfo pageInfo = extractPageInfo(parser);
					currentPage.setPageInfo(pageInfo );
				}
				
				// The guard stops a null id from being concatenated as the literal segment "null"
				// and matched against a tag of that name.
				if(null != chosenLanguageId && !"".equals(chosenLanguageId) &&
				   ("/xml/comic/pages/page/pageinfo/"+chosenLanguageId).equals(currentPath) ) {
					PageInfo pageInfo = extractPageInfo(parser);
					currentPage.setPageInfo(pageInfo );
				}
				
				if (name.equalsIgnoreCase("comic")) {
					currentComic = new Comic();
					// read Comic attributes
					String id = parser.getAttributeValue(null, "id");
					currentComic.setId(id);
					
					String title = parser.getAttributeValue(null, "title");
					currentComic.setTitle(title);

					String packageType = parser.getAttributeValue(null, "package_type");
					currentComic.setPackageType(packageType);

					String comic_type = parser.getAttributeValue(null, "comic_type");
					currentComic.setComicType(comic_type);
				}
				
				break;
				
			case XmlPullParser.END_TAG:
				name = parser.getName();
				
				// finish currentPath
				currentPath = currentPath.substring( 0, currentPath.length()-name.length()-1 );
				
				// An else-if chain, so each end tag triggers at most one attachment.
				if (name.equalsIgnoreCase("comic") && currentComic != null) {
					comic = currentComic;
				} else if (name.equalsIgnoreCase("languages") && languages != null) {
					currentComic.setLanguages(languages);
				} else if (name.equalsIgnoreCase("pages") && pages != null) {
					currentComic.setPages(pages);
				} else if (name.equalsIgnoreCase("balloons") && pages != null) {
					currentPage.setBalloons(balloons);
				} else if (name.equalsIgnoreCase("language") && currentLanguage != null) {
					languages.add(currentLanguage);
				} else if (name.equalsIgnoreCase("page") && currentPage != null) {
					pages.add(currentPage);
				} else if (name.equalsIgnoreCase("balloon") && currentPage != null) {
					balloons.add(currentBalloon);
				} else if (name.equalsIgnoreCase("PROVA")) {
					done = true;
				}
				break;
				
			
			case XmlPullParser.TEXT:
				// Text is only applied when the path names a leaf element; whitespace between
				// other tags falls through every check unused.
				String text = parser.getText();

				if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/src/default"))
				{					
					currentBalloon.setSrc(text);				
				}
				
				// Default and chosen-language values set the same balloon field; document order
				// decides which survives.
				if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/src/"+chosenLanguageId))
				{					
					currentBalloon.setSrc(text);				
				}
				
				if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/default/x"))
				{					
					// Float.parseFloat throws on non-numeric text, and that exception ends parsing
					// for the whole manifest.
					currentBalloon.setX(Float.parseFloat( text ));				
				}
				
				if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/"+chosenLanguageId+"/x"))
				{					
					currentBalloon.setX(Float.parseFloat( text ));				
				}
				
				if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/default/y"))
				{					
					currentBalloon.setY(Float.parseFloat( text ));				
				}
				
				if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/"+chosenLanguageId+"/y"))
				{					
					currentBalloon.setY(Float.parseFloat( text ));				
				}
		
				if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/default/x_zoom"))
				{					
					currentBalloon.setxZoom(Float.parseFloat( text ));				
				}
				
				if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/"+chosenLanguageId+"/x_zoom"))
				{					
					currentBalloon.setxZoom(Float.parseFloat( text ));				
				}
				
				if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/default/y_zoom"))
				{					
					currentBalloon.setyZoom(Float.parseFloat( text ));				
				}
				
				if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/"+chosenLanguageId+"/y_zoom"))
				{					
					currentBalloon.setyZoom(Float.parseFloat( text ));				
				}
				
				if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/default/growth_ratio"))
				{
					float zoomGrowthRatioDelta = Float.parseFloat( text );
					// The manifest stores a delta from 1, so text "0.25" gives a growth ratio of
					// 1.25.
					float zoomGrowthRatio = 1+zoomGrowthRatioDelta;

					currentBalloon.setZoomGrowthRatio(zoomGrowthRatio);				
				}
				
				if (currentPath.equals("/xml/comic/pages/page/balloons/balloon/physics/"+chosenLanguageId+"/growth_ratio"))
				{					
					float zoomGrowthRatioDelta = Float.parseFloat( text );
					float zoomGrowthRatio = 1+zoomGrowthRatioDelta;
					
					currentBalloon.setZoomGrowthRatio(zoomGrowthRatio);				
				}
				
				// Text directly inside <background> is used only when localized is absent or
				// false; localized pages take their background from the default or language child
				// elements instead.
				if (currentPath.equals("/xml/comic/pages/page/background"))			
				{		
					// if currentPage.isBackgroundLocalized() is null or false, use the plain background text
					if(currentPage.isBackgroundLocalized() == null){
						currentPage.setBackground(text);		
					}else{
						if(!currentPage.isBackgroundLocalized()){
							currentPage.setBackground(text);								
						}				
					}	
				}
				
				if (currentPath.equals("/xml/comic/pages/page/background/default"))			
				{
					currentPage.setBackground(text);							
				}
				
				if (currentPath.equals("/xml/comic/pages/page/background/"+chosenLanguageId))			
				{
					currentPage.setBackground(text);							
				}
				
				break;
			}
			// The loop stops at END_DOCUMENT or once done is set by a closing "PROVA" tag.
			eventType = parser.next();
		}

		// The id given by the caller replaces the id attribute read from the comic element.
		comic.setId(comicId);
		
		return comic;
	}
	
	/**
	 * Returns null when either attribute is missing or not a number: Float.valueOf throws on null
	 * or bad text and the catch swallows it. PageInfo takes width before height.
	 */
	private static PageInfo extractPageInfo(XmlPullParser parser) {
		String heightPageInfoString = parser.getAttributeValue(null, "height");
		String widthPageInfoString = parser.getAttributeValue(null, "width");
		
		PageInfo pageInfo = null;
		try {
			Float height = Float.valueOf(heightPageInfoString);
			Float width = Float.valueOf(widthPageInfoString);
			
			pageInfo = new PageInfo(width, height);
		} catch (Exception e) {
			// Leave pageInfo null
		}
		return pageInfo;
	}

}
