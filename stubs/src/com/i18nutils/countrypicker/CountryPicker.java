/*
 * Stand-in for the country picker library (com.i18nutils.countrypicker), which no package
 * registry serves: a dialog listing the given countries, each with its flag and name, that tells
 * its listener which one was picked.
 */
package com.i18nutils.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

	public static final String TAG = "CountryPicker";

	private final List<String> isoCountryCodes;
	private CountryPickerListener listener;

	public CountryPicker(List<String> isoCountryCodes) {
		this.isoCountryCodes = isoCountryCodes;
	}

	public void setListener(CountryPickerListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, isoCountryCodes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				String code = getItem(position);
				row.setText(getCountryName(code));
				row.setCompoundDrawablesWithIntrinsicBounds(CountryImageResources.getImageFlagResourceId(code), 0, 0, 0);
				row.setCompoundDrawablePadding(16);
				return row;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String code = isoCountryCodes.get(position);
				if (listener != null) {
					listener.onSelectCountry(getCountryName(code), code);
				}
			}
		});
		return listView;
	}

	private static String getCountryName(String code) {
		return new Locale("", code).getDisplayCountry();
	}
}
