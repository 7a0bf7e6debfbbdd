package co.ralbedex.sdk.player.render.cpage;

import android.app.Activity;

/**
 * Hold the actual physical screen dimensions values
 * reported by the display metrics of the device
 */
public class FixedDeviceScreenDimensions {

	private float screenWidth;
	private float screenHeight;

	/**
	 * 
	 * @param activity a non null activity instance
	 * @return non null instance with device attached information
	 */
	public static FixedDeviceScreenDimensions getInstance(Activity activity) {
		// Pixel sizes as the display metrics report them at call time, converted from int to
		// float. In dynamic mode, ScreenComicDimensions sorts them into long and short sides.
		float screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		float screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		return new FixedDeviceScreenDimensions(screenWidth, screenHeight);
	}

	protected FixedDeviceScreenDimensions(float screenWidth, float screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public float getScreenHeight() {
		return screenHeight;
	}

	public float getScreenWidth() {
		return screenWidth;
	}

}
