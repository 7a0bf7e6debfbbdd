/*
 * Stand-in for the country picker library (com.i18nutils.countrypicker), which no package
 * registry serves: told which country the user picked.
 */
package com.i18nutils.countrypicker;

public interface CountryPickerListener {

	void onSelectCountry(String name, String code);
}
