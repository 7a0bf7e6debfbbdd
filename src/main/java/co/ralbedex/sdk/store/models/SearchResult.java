/*
 * Filled by Gson from the search JSON. A key missing from that JSON leaves its list null rather
 * than empty, so callers must check for null.
 */
package co.ralbedex.sdk.store.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The comics matching a search: single issues and series.
 */
public class SearchResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<Comic> issues;

	private ArrayList<Comic> series;

	public ArrayList<Comic> getIssues() {
		return issues;
	}

	public ArrayList<Comic> getSeries() {
		return series;
	}
}
