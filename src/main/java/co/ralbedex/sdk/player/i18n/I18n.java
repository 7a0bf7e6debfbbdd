package co.ralbedex.sdk.player.i18n;

import co.ralbedex.sdk.player.models.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps manifest language ids to country codes. Several ids can share one country: "en" and "us"
 * both map to "us".
 */
public class I18n {
	/**
	 * Keys: the languages id. 
	 * Values: the ISO codes for the countries.
	 */
	private static Map<String, String> languagesCountriesMap = new HashMap<String, String > ();
	
	static {
		languagesCountriesMap.put ("en", "us");
		languagesCountriesMap.put ("es", "es");
		languagesCountriesMap.put ("it", "it");
		languagesCountriesMap.put ("ja", "jp");
		languagesCountriesMap.put ("de", "de");
		languagesCountriesMap.put ("fr", "fr");
		languagesCountriesMap.put ("ru", "ru");
		// is for country israel.
		languagesCountriesMap.put ("he", "il");
		languagesCountriesMap.put ("el", "gr");
		languagesCountriesMap.put ("nl", "nl");
		// international us language.
		languagesCountriesMap.put ("us", "us");
		languagesCountriesMap.put ("pt", "pt");
	}
	
	/**
	 * Returns the ISO country codes for the language ids passed as argument. 
	 */
	public static List<String> getCountriesCodesForLanguagesCodes (List<String> languagesCodes) {
		List<String> list = new ArrayList<String> ();
		// Ids with no mapping are skipped silently, so the result can be shorter than the input.
		// This lookup is case-sensitive.
		for (String languageCode : languagesCodes) {
			String countryCode = languagesCountriesMap.get(languageCode);
			if (countryCode != null) {
				list.add (countryCode);
			}
		}
		return list;
	}
	
	/**
	 * Returns the ISO country code from the languageCode passed as argument and returns it.
	 * @param languageCode the language id to find the country iso code.
	 * @return the ISO country code.
	 */
	public static String getCountryIsoCodeFromLanguageId (String languageCode) {
		// The id is lowercased first, so "EN" resolves to "us". A null id throws
		// NullPointerException.
		languageCode = languageCode.toLowerCase();
		String countryCode = languagesCountriesMap.get(languageCode);
		if (countryCode == null) {
			throw new IllegalArgumentException 
				("Cannot found the language and country association for the languageCode:" + languageCode);
		}
		
		return countryCode;
	}

	/**
	 * Returns the unique location that matches with the passed country id.
	 * @param selectedCountryCode the method looks for a unique location based in this country code.
	 * @param comicAvailableLanguages the potential language. 
	 */
	public static Language getLanguageFromCountryCode (String selectedCountryCode, List<Language> comicAvailableLanguages) {
		String languageCode = null;
		
		// HashMap order is unspecified. When a country matches several ids the comic offers, such
		// as "us", which one is picked depends on that order.
		Set<Map.Entry<String, String>> entrySet = I18n.languagesCountriesMap.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			if (entry == null) {
				continue;
			}
			String currentCountryCode = entry.getValue();
			
			if (currentCountryCode == null) {
				continue;
			}

			if (currentCountryCode.equalsIgnoreCase (selectedCountryCode)) {
				if (comicAvailableLanguages.contains(new Language (entry.getKey()))) {
					// TODO I18N The same country may have multiple languages.
					languageCode = entry.getKey();	
					break;
				}
			}
		}
		
		// If no country matched, languageCode is still null. equalsIgnoreCase(null) is false, so
		// control falls through to the exception.
		for (Language language: comicAvailableLanguages) {
			if (language == null || language.getId() == null) {
				continue;
			}
			if (language.getId().equalsIgnoreCase(languageCode)) {
				return language;
			}
		}
		
		// No match always throws; this method never returns null.
		throw new IllegalArgumentException 
			("Cannot found language for country code " 
				+ selectedCountryCode + 
				" in the list " + (comicAvailableLanguages != null ? 
							comicAvailableLanguages.toString() : "null")
			);
	}
}
