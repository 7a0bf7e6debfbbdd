/*
 * Helpers for the store screens: they build a right-aligned info TextView, replace a screen's
 * fragment with an error or no-connection page, and compute pixel sizes for highlight, preview and
 * genre grid items. The error helpers work only through StoreActivity's fragment controller and
 * just log for any other activity. The size helpers multiply a display width by float factors read
 * from resources, then adjust by the root view padding. Highlight and preview heights are derived
 * from the matching width, so changing a width factor also changes the height.
 */
package co.ralbedex.reader.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.frag.ErrorFragment;
import co.ralbedex.reader.frag.NoConnectionFragment;

import com.cylenix.utils.DisplayUtils;
import com.jess.ui.TwoWayGridView;

public class StoreTemplateUtils {

	/**
	 * Creates an auto-sized TextView with the given id, right-aligned and tinted with the action
	 * bar text color, for adding to a layout in code.
	 */
	public static TextView getComicInfoTextView(Context context, int viewId) {
		TextView textView = new TextView(context);
		textView.setId(viewId);
		textView.setGravity(Gravity.RIGHT);
		
		// dynamic text color
		int color = context.getResources().getColor(R.color.actionbar_text);
		textView.setTextColor(color);

		ViewGroup.LayoutParams paramsExample = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(paramsExample);

		return textView;
	}

	/**
	 * Utils method to show the error page.
	 */
	public static void showGeneralErrorPage(Activity activity, String fragmentTag, Exception e, String errorMessage) {

		if(activity instanceof StoreActivity) {

			StoreActivity mainActivity = (StoreActivity) activity;
			// The old fragment under this tag is dropped from the back stack first, so the error
			// page takes its place under the same tag.
			mainActivity.getFragmentsController().removeFragmentFromBackStack(fragmentTag);

			Bundle bundle = new Bundle();
			// The exception and message are optional; only the non-null ones go into the bundle
			// passed to ErrorFragment.
			if(e != null)
				bundle.putSerializable(ConstantsStore.intentKeys.ERROR_EXCEPTION_KEY, e);
			if(errorMessage != null)
				bundle.putString(ConstantsStore.intentKeys.ERROR_MESSAGE_KEY,  errorMessage);

			mainActivity.getFragmentsController().commitFragment(new ErrorFragment(), fragmentTag, bundle);

		} else {
			Log.e(StoreTemplateUtils.class.getSimpleName(), "showGeneralErrorPage require a MainActivity class to work!");
		}

	}
	
	/**
	 * Utils method to show the no connection page.
	 */
	public static void showNoConnectionErrorPage(Activity activity, final String fragmentTag) {

		if(activity instanceof StoreActivity) {

			StoreActivity  mainActivity = (StoreActivity) activity;
			// No answer comes to close a wait dialog opened for the screen's data.
			mainActivity.closeDialog();
			// Same tag replacement as the general error page, but no bundle is passed.
			mainActivity.getFragmentsController().removeFragmentFromBackStack(fragmentTag);
			mainActivity.getFragmentsController().commitFragment(new NoConnectionFragment(), fragmentTag);

		} else {
			Log.e(StoreTemplateUtils.class.getSimpleName(), "showNoConnectionErrorPage require a MainActivity class to work!");
		}


	}

	public static final class HighlightsUtils {

		/**
		 * Column width for highlight items is the display width times a resource factor, minus the
		 * root padding scaled by 1 plus that factor. With a 1080-pixel display, a factor of 0.5
		 * and 16-pixel padding, that is 540 minus 16 times 1.5, giving 516.
		 */
		public static int getDinamicHighlightItemContainerWidth(Activity activity) {

			int display_pixel_width = DisplayUtils.getDisplayPxWidth(activity);

			TypedValue device_width_scale_factorTypedValue = new TypedValue();
			// The third argument resolves resource references, so getFloat reads the final float
			// value.
			activity.getResources().getValue(R.raw.highlight_item_device_width_scale_factor, device_width_scale_factorTypedValue, true);
			
			float comic_device_width_scale_factor = device_width_scale_factorTypedValue.getFloat();
			int containerCorrectWidth = (int) ((double) display_pixel_width * comic_device_width_scale_factor);

			boolean usePaddingToDeterminateDimens =true;

			if(usePaddingToDeterminateDimens) {

				double paddingFactor = StoreTemplateUtils.HighlightsUtils.getPaddingFactorBasedOnHighlightItemsNumber(comic_device_width_scale_factor);

				float general_root_view_padding = activity.getResources().getDimension(R.dimen.general_root_view_padding);

				// The padding is truncated to an int before scaling, so 16.8 pixels counts as 16.
				int minusMarginAndPadding = (int) (((int) general_root_view_padding) * paddingFactor);

				containerCorrectWidth = containerCorrectWidth - minusMarginAndPadding;
			}

			return containerCorrectWidth;
		}

		public static double getPaddingFactorBasedOnHighlightItemsNumber(float comic_device_width_scale_factor) {

			// Taking the inverse twice returns the scale factor itself, so the result is 1 plus
			// the factor; 0.5 gives 1.5.
			double inverseScaleFactor = (1/comic_device_width_scale_factor);
			double paddingFactor = (1 / inverseScaleFactor);

			return 1.0d + paddingFactor;
		}	
		
		
		/**
		 * Highlight item height is the computed column width times a height factor, plus the root
		 * padding once; 516 with a factor of 1.5 and 16-pixel padding gives 774 plus 16, which is
		 * 790.
		 */
		public static int getDinamicHighlightItemContainerHeight(Activity activity) {

			TypedValue comic_height_scale_factorTypedValue = new TypedValue();
			activity.getResources().getValue(R.raw.highlight_item_height_scale_factor, comic_height_scale_factorTypedValue, true);
			float comic_height_scale_factor = comic_height_scale_factorTypedValue.getFloat();
			
			int containerCorrectWidth = getDinamicHighlightItemContainerWidth(activity);
			int containerCorrectHeight = (int)((double) containerCorrectWidth * comic_height_scale_factor);

			boolean usePaddingToDeterminateDimens = true;
			if(usePaddingToDeterminateDimens) {

				float general_root_view_padding = activity.getResources().getDimension(R.dimen.general_root_view_padding);
				containerCorrectHeight = containerCorrectHeight + (int) (general_root_view_padding);
			}
			
			return containerCorrectHeight;
		}
		
		/**
		 * Sets the grid column width and, when setHeight is true, the grid height.
		 */
		public static void setHighlightsGridContainerDinamicDimens(Activity activity, final TwoWayGridView twoWayGridview, boolean setHeight) {
			
			// Column width is always set; the height is written into the grid's existing layout
			// params, which must not be null.
			int dinamicComicItemContainerWidth = getDinamicHighlightItemContainerWidth(activity);
			twoWayGridview.setColumnWidth(dinamicComicItemContainerWidth);
			
			if(setHeight) {
				
				ViewGroup.LayoutParams layoutParams = twoWayGridview.getLayoutParams();
				layoutParams.height = getDinamicHighlightItemContainerHeight(activity);
				twoWayGridview.setLayoutParams(layoutParams);
			}
		}	
	}
	public static final class PreviewUtils {

		/**
		 * Same formula as the highlight width, but the display width comes from DisplayUtils'
		 * orientation-independent variant and the padding is always halved; 1080 times 0.5 minus 8
		 * for 16-pixel padding gives 532.
		 */
		public static int getDinamicPreviewItemContainerWidth(Activity activity) {
			
			int display_pixel_width = DisplayUtils.getDisplayPxWidthOrientationIndipendent(activity);

			TypedValue device_width_scale_factorTypedValue = new TypedValue();
			activity.getResources().getValue(R.raw.preview_device_width_scale_factor, device_width_scale_factorTypedValue, true);
			
			float comic_device_width_scale_factor = device_width_scale_factorTypedValue.getFloat();
			int containerCorrectWidth = (int) ((double) display_pixel_width * comic_device_width_scale_factor);

			boolean usePaddingToDeterminateDimens =true;
			if(usePaddingToDeterminateDimens) {

				float general_root_view_padding = activity.getResources().getDimension(R.dimen.general_root_view_padding);

				double paddingFactor = 0.5;

				int minusMarginAndPadding = (int) (((int) general_root_view_padding) * paddingFactor);

				containerCorrectWidth = containerCorrectWidth - minusMarginAndPadding;
			}
			
			return containerCorrectWidth;
		}	

		public static int getDinamicPreviewItemContainerHeight(Activity activity) {

			TypedValue comic_height_scale_factorTypedValue = new TypedValue();
			activity.getResources().getValue(R.raw.preview_height_scale_factor, comic_height_scale_factorTypedValue, true);
			float comic_height_scale_factor = comic_height_scale_factorTypedValue.getFloat();

			// Height follows the preview width, so it shares the same display and padding inputs;
			// a width of 532 with a factor of 1.5, plus 16 padding, gives 814.
			int containerCorrectWidth = getDinamicPreviewItemContainerWidth(activity);
			int containerCorrectHeight = (int)((double) containerCorrectWidth * comic_height_scale_factor);

			boolean usePaddingToDeterminateDimens = true;
			if(usePaddingToDeterminateDimens) {

				float general_root_view_padding = activity.getResources().getDimension(R.dimen.general_root_view_padding);
				containerCorrectHeight = containerCorrectHeight + (int) (general_root_view_padding);
			}

			return containerCorrectHeight;
		}
		
		/**
		 * Sets the grid column width and, when setHeight is true, the grid height.
		 */
		public static void setPreviewsGridContainerDinamicDimens(Activity activity, final TwoWayGridView twoWayGridview, boolean setHeight) {
			
			int dinamicComicItemContainerWidth = getDinamicPreviewItemContainerWidth(activity);
			twoWayGridview.setColumnWidth(dinamicComicItemContainerWidth);
			
			if(setHeight) {
				
				// Only the height of the existing params changes; the width defined by the layout
				// is kept.
				ViewGroup.LayoutParams layoutParams = twoWayGridview.getLayoutParams();
				layoutParams.height = getDinamicPreviewItemContainerHeight(activity);
				twoWayGridview.setLayoutParams(layoutParams);
			}
		}			
	}	
		
	public static final class GenresUtils {

		/**
		 * Genre item height comes straight from the display width times a resource factor, with no
		 * padding adjustment; 1080 times 0.25 gives 270.
		 */
		public static int getDinamicItemContainerHeight(final Activity activity) {
			int display_pixel_width = DisplayUtils.getDisplayPxWidth(activity);
			
			TypedValue genre_item_height_scale_factor_TypedValue = new TypedValue();
			activity.getResources().getValue(R.raw.genre_item_height_scale_factor, genre_item_height_scale_factor_TypedValue, true);
			float genre_item_height_scale_factor = genre_item_height_scale_factor_TypedValue.getFloat();
			return (int)((double) display_pixel_width * genre_item_height_scale_factor);
		}
	}
		
}
