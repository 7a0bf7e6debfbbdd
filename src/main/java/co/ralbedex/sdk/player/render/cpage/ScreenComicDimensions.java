package co.ralbedex.sdk.player.render.cpage;

import android.content.pm.ActivityInfo;

import co.ralbedex.sdk.player.models.Page;

/**
 * Hold the screen dimensions and the size of the page inside
 * the zone where this page will be drawn
 */
public class ScreenComicDimensions {

	private boolean comicUseDinamicPagesDimensions;

	/* size of the device (maybe rotating) */
	private float screenWidth;
	private float screenHeight;

	/* static pages sizes take a constant value */
	private float comicPageBackgroundWidth;
	private float comicPageBackgroundHeight;

	private int deviceCurrentRequestedOrientation;

	/*
	 * an boolean flag indicates the presence or
	 * not of the resize ratio restriction defined
	 * by: MAX_COMIC_BACKGROUND_ALLOWED_RATIO_RESIZE
	 *
	 * */
	public static boolean useBondOnResizeRatio = false;

	public enum Orientation {
		PORTRAIT, LANDSCAPE
	}

	/**
	 * Methods to get an instance of the screen dimensions object
	 * 
	 * @param comicUseDinamicPagesDimensions
	 * @param fixedScreenDimensionInPortrait
	 * @param comicPage
	 * @param deviceCurrentRequestedOrientation
	 * @return an instance of screen dimensions holder
	 */
	public static ScreenComicDimensions getInstance(
			boolean comicUseDinamicPagesDimensions,
			FixedDeviceScreenDimensions fixedScreenDimensionInPortrait,
			Page comicPage, int deviceCurrentRequestedOrientation) {
		// In dynamic mode, the page size comes from PageInfo and the screen sides follow the
		// requested orientation, which must be SCREEN_ORIENTATION_LANDSCAPE or
		// SCREEN_ORIENTATION_PORTRAIT. Any other value leaves orientation null, and the getActual*
		// methods then throw.
		Orientation orientation = null;
		float screenWidth = fixedScreenDimensionInPortrait.getScreenWidth();
		float screenHeight = fixedScreenDimensionInPortrait.getScreenHeight();
		float comicPageBackgroundWidth = DEFAULT_MP4_WIDTH;
		float comicPageBackgroundHeight = DEFAULT_MP4_HEIGHT;
		if (comicUseDinamicPagesDimensions) {
			if (comicPage.getPageInfo() == null) {
				throw new IllegalArgumentException("PhonePackageType must have a valid PageInfo model, cannot be null!");
			}
			// Zero sizes are rejected because they become divisors in mp4WidthScreenRatio, where
			// float division would give Infinity instead of failing.
			if (comicPage.getPageInfo().getHeight() == 0) {
				throw new IllegalArgumentException("PhonePackageType must have a valid PageInfo height, cannot zero!");
			}
			if (comicPage.getPageInfo().getWidth() == 0) {
				throw new IllegalArgumentException("PhonePackageType must have a valid PageInfo width, cannot zero!");
			}
			float shortSide;
			float longSide;

			// Sort the sides into long and short so the result does not depend on how the display
			// reported them. For example, 1080x1920 gives long 1920 and short 1080.
			longSide = (screenWidth > screenHeight) ? screenWidth
					: screenHeight;
			shortSide = (screenWidth > screenHeight) ? screenHeight
					: screenWidth;

			if (deviceCurrentRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				orientation = Orientation.LANDSCAPE;
				/* landscape */
				comicPageBackgroundWidth = comicPage.getPageInfo()
						.getWidth();
				comicPageBackgroundHeight = comicPage.getPageInfo()
						.getHeight();
				screenWidth = longSide;
				screenHeight = shortSide;
			} else if (deviceCurrentRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				orientation = Orientation.PORTRAIT;
				comicPageBackgroundWidth = comicPage.getPageInfo()
						.getWidth();
				comicPageBackgroundHeight = comicPage.getPageInfo()
						.getHeight();
				// Portrait swaps them back: width 1080, height 1920.
				screenWidth = shortSide;
				screenHeight = longSide;
			}
		} else {
			// Fixed mode keeps the 768x1024 page size and the screen values exactly as reported.
			orientation = Orientation.PORTRAIT;
		}
		return new ScreenComicDimensions(
				comicUseDinamicPagesDimensions, orientation, screenWidth,
				screenHeight, comicPageBackgroundWidth,
				comicPageBackgroundHeight, deviceCurrentRequestedOrientation);
	}

	protected ScreenComicDimensions(boolean comicUseDinamicPagesDimensions,
			Orientation orientation, float screenWidth, float screenHeight,
			float comicPageBackgroundWidth, float comicPageBackgroundHeight,
			int deviceCurrentRequestedOrientation) {
		super();
		this.comicUseDinamicPagesDimensions = comicUseDinamicPagesDimensions;
		this.orientation = orientation;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.comicPageBackgroundWidth = comicPageBackgroundWidth;
		this.comicPageBackgroundHeight = comicPageBackgroundHeight;
		this.deviceCurrentRequestedOrientation = deviceCurrentRequestedOrientation;
	}

	public static final int DEFAULT_MP4_WIDTH = 768;
	public static final int DEFAULT_MP4_HEIGHT = 1024;

	private Orientation orientation;

	/**
	 * Caps upscaling at 1.5x. It applies only when useBondOnResizeRatio is set and the fit ratio
	 * is at least 1, so downscaling is never capped.
	 */
	public static final float MAX_COMIC_BACKGROUND_ALLOWED_RATIO_RESIZE = (3f / 2f);

	/**
	 * return the mp4 / svg ratio against
	 * the current device resolution
	 */
	public float mp4HeightScreenRatio() {
		// It returns the width ratio, so width and height always scale by the same
		// factor.
		return mp4WidthScreenRatio();
	}

	/**
	 * return the width ratio against the current
	 * device resolution respect of the original proportions
	 * of the page editor
	 *
	 */
	public float mp4WidthScreenRatio() {
		float mp4WidthRatio = 0f;
		if (comicUseDinamicPagesDimensions) {
			// Fit inside the screen. For a 1080x1920 screen and a 768x1024 page, the ratios are
			// 1.40625 and 1.875. The smaller one, 1.40625, is kept, giving a 1080x1440 page, which
			// is under the cap.
			float resizeWidthRatio = screenWidth / comicPageBackgroundWidth;
			float resizeHeightRatio = screenHeight / comicPageBackgroundHeight;

			/* select the minor ratio to scale the mp4 proportionally */
			mp4WidthRatio = resizeWidthRatio < resizeHeightRatio ? resizeWidthRatio
					: resizeHeightRatio;

			if (mp4WidthRatio >= 1 && useBondOnResizeRatio) {
				if (mp4WidthRatio > MAX_COMIC_BACKGROUND_ALLOWED_RATIO_RESIZE) {
					mp4WidthRatio = MAX_COMIC_BACKGROUND_ALLOWED_RATIO_RESIZE;
				}
			}
		} else {
			// Fits by width only, so the scaled height can exceed the screen. For example, a
			// 1920x1080 screen gives ratio 2.5 and height 2560.
			mp4WidthRatio = screenWidth / comicPageBackgroundWidth;
		}
		return mp4WidthRatio;
	}

	public int getActualWidth() {
		// Both branches are identical. The (int) cast truncates toward zero.
		return orientation.equals(Orientation.LANDSCAPE) ? (int) (comicPageBackgroundWidth * mp4WidthScreenRatio())
				: (int) (comicPageBackgroundWidth * mp4WidthScreenRatio());
	}

	public int getActualHeight() {
		return orientation.equals(Orientation.LANDSCAPE) ? (int) (comicPageBackgroundHeight * mp4HeightScreenRatio())
				: (int) (comicPageBackgroundHeight * mp4WidthScreenRatio());
	}

	/**
	 * @return the top offset that centers the page vertically on the screen
	 */
	public int getPaddingTop() {
		// Centers the page. For a 1440-pixel page on a 1920-pixel screen this gives 240. It is
		// negative when the page is taller than the screen.
		return (int) ((screenHeight - getActualHeight()) / 2f);
	}

	/**
	 * @return the left offset that centers the page horizontally on the screen
	 */
	public int getPaddingLeft() {
		return (int) ((screenWidth - getActualWidth()) / 2f);
	}

	@Override
	public String toString() {
		String stringTemplate = "{deviceOrientation: %s, screenWidth: %s, screenHeight: %s, "
				+ "comicPageWidth: %s, "
				+ "comicPageHeight: %s, "
				+ "mp4WidthScreenRatio: %s, "
				+ "mp4HeightScreenRatio: %s, "
				+ "getActualWidth: %s, "
				+ "getActualHeight: %s, "
				+ "getPaddingTop: %s, "
				+ "getPaddingLeft: %s}";

		String strOrientation = "undefined";
		if (deviceCurrentRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			strOrientation = "portrait";
		} else if (deviceCurrentRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			strOrientation = "landscape";
		}
		return String.format(stringTemplate, strOrientation, screenWidth,
				screenHeight, comicPageBackgroundWidth,
				comicPageBackgroundHeight, mp4WidthScreenRatio(),
				mp4HeightScreenRatio(), getActualWidth(), getActualHeight(),
				getPaddingTop(), getPaddingLeft());
	}

}
