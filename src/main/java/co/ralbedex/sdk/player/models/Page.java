/*
 * Serializable model of one comic page: its background file, flags for a localized or flipped
 * background, its balloons and extra page info. The background name drives the derived file names.
 * A video background (.mp4) maps to a prefixed preview image, and a static background is looked up
 * on disk as jpg, jpeg, then png in the comic's backgrounds folder. Equality is by id ignoring
 * case.
 */
package co.ralbedex.sdk.player.models;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import co.ralbedex.sdk.player.render.cpage.PageBackgroundNotFoundException;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class Page implements Serializable {

	/**
	 * Checked case-insensitively in isBackgroundVideo, but matched case-sensitively by the two
	 * static preview helpers.
	 */
	private static final String MP4_FILE_EXT = ".mp4";
	private static final String PREVIEW_PREFIX = "airmid_reader_preview_";

	private static final long serialVersionUID = 4507902822120560949L;
	private String id;
	private String background;
	/**
	 * Nullable Boolean flags; null means the value was not set.
	 */
	private Boolean isBackgroundLocalized;
	private Boolean isBackgroundFlip;
	private List<Balloon> balloons;
	private PageInfo pageInfo;

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public Boolean isBackgroundLocalized() {
		return isBackgroundLocalized;
	}

	public void setBackgroundLocalized(Boolean isBackgroundLocalized) {
		this.isBackgroundLocalized = isBackgroundLocalized;
	}

	public Boolean isBackgroundFlip() {
		return isBackgroundFlip;
	}

	public void setBackgroundFlip(Boolean isBackgroundFlip) {
		this.isBackgroundFlip = isBackgroundFlip;
	}

	public List<Balloon> getBalloons() {
		return balloons;
	}

	public void setBalloons(List<Balloon> balloons) {
		this.balloons = balloons;
	}

	public String getPreviewImageFilename() {
		String filename = null;
		// Returns null when there is no background.
		if (this.getBackground() != null) {
			if (this.isBackgroundVideo()) {
				String backgroundFilename = this.getBackground();
				String backgroundPreviewFilename = backgroundFilename
						.substring(0, backgroundFilename.length() - 4) + ".jpg";
				filename = PREVIEW_PREFIX + backgroundPreviewFilename;
			} else {
				// A non-video background is its own preview image.
				filename = this.getBackground();
			}
		}
		return filename;
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof Page)) {
			return false;
		}

		Page _other = (Page) o;

		// Both ids must be non-null; a page without an id is never equal to any page.
		return (_other.getId() != null && this.getId() != null && _other
				.getId().equalsIgnoreCase(this.getId()));
	}

	public boolean isBackgroundVideo() {
		// Lowercased before the check, so "CLIP.MP4" also counts as video.
		return this.getBackground() != null
				&& this.getBackground().toLowerCase().endsWith(MP4_FILE_EXT);
	}

	public String getPreviewUri(Context myContext, String comicsAppDataDirectory, String comicId) {
		Uri backgroundsDirUri = Comic.getBackgroundsDirUri(myContext, comicsAppDataDirectory, comicId);
		// Joins the backgrounds folder with the preview name. When there is no background, the
		// name is null and the string ends in "null".
		return backgroundsDirUri + this.getPreviewImageFilename();
	}

	public String getBackgroundStaticImageUri(Context myContext, String comicsAppDataDirectory, String comicId)
			throws PageBackgroundNotFoundException {

		String uri_jpg = null;
		String uri_jpeg = null;
		String uri_png = null;

		// Tries the extensions in a fixed order, jpg then jpeg then png, and stops at the first
		// file that exists.
		uri_jpg = checkStaticImageExists(myContext, comicsAppDataDirectory, comicId, "jpg");
		if (uri_jpg == null) {
			uri_jpeg = checkStaticImageExists(myContext, comicsAppDataDirectory, comicId, "jpeg");
			if (uri_jpeg == null) {
				uri_png = checkStaticImageExists(myContext, comicsAppDataDirectory, comicId, "png");
				if (uri_png == null) {
					// Thrown only when none of the three files is on disk.
					throw new PageBackgroundNotFoundException(this);
				}
			}
		}

		// Returns the first hit in the same jpg, jpeg, png order.
		return uri_jpg != null ? uri_jpg
				: (uri_jpeg != null ? uri_jpeg : uri_png);
	}

	private String checkStaticImageExists(Context context, String comicsAppDataDirectory, String comicId,
			String extension) {
		String uri = null;
		String backgroundFilename = this.getBackground();
		// Cuts the last four characters, assuming a dot and a three-letter extension. For example,
		// "bg01.mp4" becomes "bg01", and then "bg01.png" is checked. The background must be
		// non-null.
		String backgroundFilenameWithoutExtension = backgroundFilename
				.substring(0, backgroundFilename.length() - 4);
		String backgroundStaticImageFilename = backgroundFilenameWithoutExtension
				+ "." + extension;
		uri = Comic.getBackgroundsDirUri(context, comicsAppDataDirectory, comicId)
				+ backgroundStaticImageFilename;
		// The URI string is a plain file path, so File can test it directly.
		File imageFile = new File(uri);
		if (!imageFile.exists()) {
			uri = null;
		}
		return uri;
	}

	public static String getBackgroundJpgPreviewUri(Context context, String comicsAppDataDirectory, String comicId, Page page) {
		// String.replace swaps every ".mp4" in the name, matching case. For example, "clip.mp4"
		// becomes PREVIEW_PREFIX + "clip.jpg", while "CLIP.MP4" is left unchanged.
		return Comic.getBackgroundsDirUri(context, comicsAppDataDirectory, comicId) + PREVIEW_PREFIX
				+ page.getBackground().replace(MP4_FILE_EXT, ".jpg");
	}

	public static String getBackgroundPngPreviewUri(Context context, String comicsAppDataDirectory, String comicId, Page page) {
		// Same as the jpg helper, but with a ".png" ending.
		return Comic.getBackgroundsDirUri(context, comicsAppDataDirectory, comicId) + PREVIEW_PREFIX
				+ page.getBackground().replace(MP4_FILE_EXT, ".png");
	}

	public boolean isFirstHelpPage() {
		if (this.id != null) {
			try {
				// Any id that parses to zero counts, so "0" and "00" both give true.
				int pageId = Integer.parseInt(this.id);
				if (pageId == 0) {
					return true;
				}
			} catch (Exception e) {
				Log.e(Page.class.getSimpleName(),
						"The id attribute of page is not an int!");
			}
		}
		return false;
	}

	public String toString() {
		return "{filename: " + this.background + ", id: " + this.getId() + "}";
	}
}
