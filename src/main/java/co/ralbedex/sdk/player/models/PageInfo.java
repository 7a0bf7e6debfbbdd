/*
 * Serializable page size read from the manifest; the orientation is computed from width and height
 * on each call rather than stored.
 */
package co.ralbedex.sdk.player.models;

import java.io.Serializable;

/**
 * Size of a page as the manifest gives it. The orientation follows from the size: wider than high
 * is landscape, higher than wide is portrait, a square is undefined.
 */
public class PageInfo implements Serializable {

	private static final long serialVersionUID = 3196243504387416913L;

	public enum PageOrientation {
		UNDEFINED, LANDSCAPE, PORTRAIT
	}

	private float width;
	private float height;

	/**
	 * Takes boxed Floats and unboxes them, so a null width or height throws NullPointerException.
	 */
	public PageInfo(Float width, Float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public PageOrientation getPageOrientation() {
		// For example, 800 x 600 is LANDSCAPE, 600 x 800 is PORTRAIT and 600 x 600 is UNDEFINED.
		if (width > height) {
			return PageOrientation.LANDSCAPE;
		} else if (width < height) {
			return PageOrientation.PORTRAIT;
		}
		return PageOrientation.UNDEFINED;
	}

	public String toString() {
		return "{width: " + width + ", height: " + height + ", orientation: " + getPageOrientation() + "}";
	}
}
