/*
 * Models a store comic that Gson fills from server or stored JSON, and gives ComicContent its id,
 * title and description through the overrides. Identity is the id alone: equals and hashCode use
 * only it, so lists and sets treat two comics with the same id as one even when their other fields
 * differ. Every URL getter joins a given base to a stored relative path.
 */
package co.ralbedex.sdk.store.models;

import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.download.models.ComicContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A comic of the store: a series (issue number 0) or one of its issues. Its fields are also its JSON
 * form, as the server sends it and as the local databases store it; two comics are equal when their
 * ids are.
 */
public class Comic extends ComicContent {

	private static final long serialVersionUID = 1L;

	private long id;

	private String title;

	private String banner;

	private int issueNumber;

	private int numberOfIssues;

	private String storyDescription;

	private String ratingAge;

	private int pagesNumber;

	private String languages;

	private String publisher;

	private String authors;

	private String genre;

	private boolean favourite;

	private boolean free;

	private double price;

	private float ratingScore;

	private int ratingScoreUser;

	private ArrayList<ComicPreview> previews;

	/**
	 * Builds a comic known only by its id; because equals compares ids, it matches any fully
	 * loaded comic with the same id.
	 */
	public Comic(long id) {
		this.id = id;
	}

	/**
	 * The id stays 0 here, so all comics built this way are equal to one another.
	 */
	public Comic(String banner, String title) {
		this.banner = banner;
		this.title = title;
	}

	/** The page where a comic is shared. */
	public static String getComicShareURL(String comicId) {
		// The id is appended after "comics/" to ConstantsSDK.urls.RALBEDEX_HTTP_URL with no
		// separator added; for example, "42" gives that base followed by "comics/42".
		return ConstantsSDK.urls.RALBEDEX_HTTP_URL + "comics/" + comicId;
	}

	public long getId() {
		return id;
	}

	@Override
	public long getContentID() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
		return storyDescription;
	}

	/**
	 * @return the cover's URL under baseUrl, or null when the comic has none
	 */
	public String getBannerUrl(String baseUrl) {
		// This is plain concatenation, so "base/" + "c/1.jpg" gives "base/c/1.jpg"; baseUrl must
		// end where banner begins.
		return banner == null ? null : baseUrl + banner;
	}

	public String getIssueShareUrl() {
		return getComicShareURL(String.valueOf(id));
	}

	public List<ComicPreview> getPreviews() {
		return previews;
	}

	public String getRatingAge() {
		return ratingAge;
	}

	public int getPagesNumber() {
		return pagesNumber;
	}

	public String getLanguages() {
		return languages;
	}

	public String getStoryDescription() {
		return storyDescription;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getAuthors() {
		return authors;
	}

	public String getGenre() {
		return genre;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public boolean isFree() {
		return free;
	}

	public double getPrice() {
		return price;
	}

	public float getRatingScore() {
		return ratingScore;
	}

	public void setRatingScoreUser(int ratingScoreUser) {
		this.ratingScoreUser = ratingScoreUser;
	}

	public int getIssueNumber() {
		return issueNumber;
	}

	public int getNumberOfIssues() {
		return numberOfIssues;
	}

	@Override
	public boolean equals(Object o) {
		// Only ids count, and instances of subclasses match too.
		return o instanceof Comic && ((Comic) o).id == id;
	}

	@Override
	public int hashCode() {
		// Hashed from the id alone, consistent with equals.
		return Long.valueOf(id).hashCode();
	}
}
