/*
 * Serializable model of a balloon image on a page. It holds the source file name, a position, an
 * optional separate zoom position, a zoom growth ratio and an optional click callback. Two
 * balloons count as equal when their source names match ignoring case. A static helper builds the
 * balloons folder path of a comic under external storage.
 */
package co.ralbedex.sdk.player.models;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.Serializable;
import java.util.Locale;

public class Balloon implements Serializable{
	private static final long serialVersionUID = 7975092002069645739L;
	
	/**
	 * Initial value of zoomGrowthRatio for every new balloon.
	 */
	public static final float DEFAULT_ZOOM_GROWTH_RATIO = 1.3f;
	public static final float FIXED_DWINDLE_FACTOR = 0.3571f;
	/**
	 * A zoom coordinate equal to this value counts as unset, so a real zoom position of exactly 0
	 * cannot be stored.
	 */
	private static final float NO_ZOOM_POSITION = 0;
	public static final float ZOOM_RATIO_ONE = 1;

	private String src;

	private float x;
	private float y;

	private float xZoom;
	private float yZoom;

	/**
	 * Starts at 1.3 until setZoomGrowthRatio changes it.
	 */
	private float zoomGrowthRatio = DEFAULT_ZOOM_GROWTH_RATIO;

	private CustomOnClickDelegate customOnClickDelegate;

	@Override
	public boolean equals(Object o){
		if(o == null || !(o instanceof Balloon)){
			return false;
		}
		Balloon _other = (Balloon)o;
		// Both sources must be non-null and non-empty. A balloon with a null or empty source is
		// never equal to any balloon.
		if(this.getSrc() != null && !this.getSrc().equals("") && _other.getSrc() != null && !_other.getSrc().equals("")){
			return this.getSrc().equalsIgnoreCase(_other.getSrc());
		}
		return false;
	}

	// Follows equals: sources that differ only in case hash alike.
	@Override
	public int hashCode() {
		// Locale.ROOT keeps the lowercasing the same on every device locale. For example,
		// "Bal1.PNG" and "bal1.png" both hash as "bal1.png".
		return getSrc() == null ? 0 : getSrc().toLowerCase(Locale.ROOT).hashCode();
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getZoomGrowthRatio() {
		return zoomGrowthRatio;
	}

	public void setZoomGrowthRatio(float zoomGrowthRatio) {
		this.zoomGrowthRatio = zoomGrowthRatio;
	}

	public float getxZoom() {
		// Falls back to x when no zoom x is set. For example, x=120 with xZoom=0 gives 120, and
		// xZoom=80 gives 80.
		return xZoom == NO_ZOOM_POSITION ? x : xZoom;
	}

	public void setxZoom(float xZoom) {
		this.xZoom = xZoom;
	}

	public float getyZoom() {
		// Same fallback as getxZoom, but on the vertical axis.
		return yZoom == NO_ZOOM_POSITION ? y : yZoom;
	}

	public void setyZoom(float yZoom) {
		this.yZoom = yZoom;
	}

	public static Uri getBalloonsDirUri(Context myContext, String comicsAppDataDirectory, String comicId) {
		// The external storage root is prefixed to the comic folder. With root R, directory
		// "comics" and id "7", the result is R + "/comics/7/data/balloons/".
		String absolutePathSD = Environment.getExternalStorageDirectory().getAbsolutePath();
		String comicFolder = Comic.getComicFolder(myContext, comicsAppDataDirectory,comicId);
		String fullAbsoluteBalloonDirPath = absolutePathSD + comicFolder
				+ "/balloons/";
		// The trailing slash lets callers append a balloon file name directly.
		return Uri.parse(fullAbsoluteBalloonDirPath);
	}

	public void setCustomOnClickDelegate(CustomOnClickDelegate customOnClickDelegate){
		this.customOnClickDelegate = customOnClickDelegate;
	}

	public CustomOnClickDelegate getCustomOnClickDelegate() {
		return customOnClickDelegate;
	}

	/**
	 * Callback a balloon can carry to run its own action when clicked.
	 */
	public static interface CustomOnClickDelegate {
		public void executeCustomActionOnClick();
	}

	public String toString() {
		String template = "{src: %s, x: %s, y: %s}";
		// The float coordinates are printed through %s, so 12.5 shows as "12.5".
		return String.format(template, this.src, this.x, this.y);
	}

}
