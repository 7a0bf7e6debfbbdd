/*
 * Models a publisher filled from JSON and sorted by name with case ignored. Its banner URL is the
 * base URL plus the stored path, or null when it has no banner.
 */
package co.ralbedex.sdk.store.models;

import java.io.Serializable;

/**
 * A comic publisher of the store, ordered by name.
 */
public class Publisher implements Serializable, Comparable<Publisher> {

	private static final long serialVersionUID = 1L;

	private long id;

	private String name;

	private String banner;

	public long getId() {
		return id;
	}

	public String getUrlBanner(String baseUrl) {
		return banner == null ? null : baseUrl + banner;
	}

	@Override
	public int compareTo(Publisher another) {
		return name.compareToIgnoreCase(another.name);
	}
}
