/*
 * Serializable model of a comic: id, title, comic type, package type, languages and pages. The two
 * type strings decide whether page sizes are dynamic. Identity is the id compared ignoring case.
 * Static helpers build the comic's data folder path and its backgrounds folder under external
 * storage.
 */
package co.ralbedex.sdk.player.models;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class Comic implements Serializable {

	public static final String ANIMATED_COMIC_TYPE = "animated";
	public static final String STATIC_COMIC_TYPE = "static";
	/**
	 * The type that setComicType stores when it is given null or an empty string.
	 */
	public static final String DEFAULT_COMIC_TYPE = ANIMATED_COMIC_TYPE;

	public static final String PHONE_PACKAGE_TYPE = "phone";

	private static final long serialVersionUID = -7148212630849029459L;
	private String id;
	private String comicType;
	private String title;
	private String packageType;
	private List<Language> languages;
	private List<Page> pages;

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public boolean isStaticComic() {
		// Compared ignoring case, so "STATIC" counts as static. Before setComicType is called the
		// type is null and this returns false.
		return STATIC_COMIC_TYPE.equalsIgnoreCase(this.comicType);
	}

	public void setComicType(String comicType) {
		// A null or empty type is stored as "animated", so after this call comicType is never
		// null.
		if (comicType == null || comicType.equalsIgnoreCase("")) {
			this.comicType = DEFAULT_COMIC_TYPE;
		} else {
			this.comicType = comicType;
		}
	}

	public boolean isPhonePackageType() {
		// True only for "phone" in any letter case; a null package type gives false.
		return this.packageType != null
				&& PHONE_PACKAGE_TYPE.equalsIgnoreCase(this.packageType);
	}

	public boolean usesDinamicPagesDimensions() {
		// Dynamic page sizes apply to phone packages and to static comics, e.g. an animated comic
		// with package type "phone" gives true.
		return isPhonePackageType() || isStaticComic();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Language> getLanguages() {
		return languages;
	}

	public void setLanguages(List<Language> languages) {
		this.languages = languages;
	}

	public List<Page> getPages() {
		return pages;
	}

	public void setPages(List<Page> pages) {
		this.pages = pages;
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof Comic)) {
			return false;
		}

		Comic _other = (Comic) o;

		// Both ids must be non-null; a comic without an id is never equal to any comic.
		return (_other.getId() != null && this.getId() != null && _other
				.getId().equalsIgnoreCase(this.getId()));
	}

	// Follows equals: ids that differ only in case hash alike.
	public int hashCode() {
		// Lowercased with Locale.ROOT so ids equal under equalsIgnoreCase always hash the same.
		return getId() == null ? 0 : getId().toLowerCase(Locale.ROOT).hashCode();
	}

	public static String getComicFolder(Context context, String comicsAppDataDir,
			String comicId) {
		// The context is not used. For example, directory "comics" and id "7" give
		// "/comics/7/data", a path that begins with a slash.
		return "/" + comicsAppDataDir + "/" + comicId + "/data";
	}

	public static Uri getBackgroundsDirUri(Context myContext, String comicsAppDataDir, String comicId) {
		// The external storage root is joined to the comic folder, and "/backgrounds/" ends the
		// path so a file name can be appended.
		String absolutePathSD = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String comicFolder = Comic.getComicFolder(myContext, comicsAppDataDir, comicId);
		String fullAbsoluteBackgroundsDirPath = absolutePathSD + comicFolder
				+ "/backgrounds/";
		return Uri.parse(fullAbsoluteBackgroundsDirPath);
	}

	public String toString() {
		// For example, title "Intro" and id "7" print as "Intro {7}".
		return this.title + " {" + this.id + "}";
	}
}
