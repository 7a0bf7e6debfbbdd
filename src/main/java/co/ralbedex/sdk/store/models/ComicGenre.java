/*
 * Models a genre that Gson fills from the genre list, or that is built by hand for title-only
 * pseudo-genres; sorting compares titles with case ignored.
 */
package co.ralbedex.sdk.store.models;

import java.io.Serializable;

/**
 * A comic genre of the store, ordered by title.
 */
public class ComicGenre implements Serializable, Comparable<ComicGenre> {

	private static final long serialVersionUID = 1L;

	private long id;

	private String genreTitle;

	private String banner;

	/** A pseudo-genre of the store (free, new, favourites...), named by its title alone. */
	public ComicGenre(String genreTitle) {
		this.genreTitle = genreTitle;
	}

	public long getId() {
		return id;
	}

	public String getGenreTitle() {
		return genreTitle;
	}

	public String getGenreBannerUrl(String baseUrl) {
		return banner == null ? null : baseUrl + banner;
	}

	@Override
	public int compareTo(ComicGenre another) {
		// "action" and "Action" compare as equal; a null title on either side throws
		// NullPointerException.
		return genreTitle.compareToIgnoreCase(another.genreTitle);
	}
}
