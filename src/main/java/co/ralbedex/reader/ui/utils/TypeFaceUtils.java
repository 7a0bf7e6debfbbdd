/*
 * Loads six fonts from the app assets into static fields once and hands them out by a numeric
 * code.
 */
package co.ralbedex.reader.ui.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceUtils {

	private static Typeface DIN_BLACK;
	private static Typeface DIN_BOLD;
	private static Typeface DIN_REGULAR;
	private static Typeface OFFICINA_BLACK;
	private static Typeface OFFICINA_BOLD;
	private static Typeface OFFICINA_MEDIUM;

	/**
	 * Must run before getTypeFace, whose fields stay null until then; calling it again reloads
	 * every font from assets.
	 */
	public static void init(Context context){
		DIN_BLACK = Typeface.
				createFromAsset(context.getAssets(), "fonts/DIN-Black.ttf");
		DIN_BOLD = Typeface.
				createFromAsset(context.getAssets(), "fonts/DIN-Bold.ttf");
		DIN_REGULAR = Typeface.
				createFromAsset(context.getAssets(), "fonts/DIN-Regular.ttf");
		OFFICINA_BLACK = Typeface.
				createFromAsset(context.getAssets(), "fonts/OfficinaSerITC-Black.ttf");
		OFFICINA_BOLD = Typeface.
				createFromAsset(context.getAssets(), "fonts/OfficinaSerITC-Bold.ttf");
		OFFICINA_MEDIUM = Typeface.
				createFromAsset(context.getAssets(), "fonts/OfficinaSerITC-Medium.ttf");
	}
	public static Typeface getTypeFace(int fontType){
		// Codes 0 to 5 map to the fonts in declaration order; any other code returns null.
		switch (fontType){
			case 0:
				return DIN_BLACK;

			case 1:
				return DIN_BOLD;

			case 2:
				return DIN_REGULAR;

			case 3:
				return OFFICINA_BLACK;

			case 4:
				return OFFICINA_BOLD;

			case 5:
				return OFFICINA_MEDIUM;

			default:
				return null;
		}
	}
}
