/*
 * Stand-in for the country picker library (com.i18nutils.countrypicker), which no package
 * registry serves: the flag drawable of a lower case ISO country code, 0 for a country without
 * one. The flags are placeholders in the app's resources.
 */
package com.i18nutils.countrypicker;

import co.ralbedex.sdk.R;

public class CountryImageResources {

	public static int getImageFlagResourceId(String isoCountryCode) {
		switch (isoCountryCode) {
		case "us": return R.drawable.flag_us;
		case "es": return R.drawable.flag_es;
		case "it": return R.drawable.flag_it;
		case "jp": return R.drawable.flag_jp;
		case "de": return R.drawable.flag_de;
		case "fr": return R.drawable.flag_fr;
		case "ru": return R.drawable.flag_ru;
		case "il": return R.drawable.flag_il;
		case "gr": return R.drawable.flag_gr;
		case "nl": return R.drawable.flag_nl;
		case "pt": return R.drawable.flag_pt;
		default: return 0;
		}
	}
}
