/*
 * Sizes reader views from the display height: each size is the display's pixel height times a
 * scale factor read from a raw resource with DimensUtils.getFloat. Each view has one factor for
 * landscape and one for portrait. Callers choose the orientation variant themselves, while
 * getNavigationGalleryPixelsHeight chooses it from the current configuration. Gallery items get a
 * width derived from the gallery height by a further factor, so their aspect ratio stays fixed.
 */
package co.ralbedex.sdk.store.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.ralbedex.sdk.R;

import com.cylenix.utils.DimensUtils;
import com.cylenix.utils.DisplayUtils;
import com.jess.ui.TwoWayGridView;

/**
 * Sizes of the reader's controls panel and navigation gallery: a share of the display height,
 * which differs between landscape and portrait.
 */
public class TemplateUtils {

	public static final class Reader {

		public static final class ControlsPanel {

			public static void setLandscapeControlsPanelDinamicDimens(Activity activity, LinearLayout controlsPanel) {
				setControlsPanelHeight(activity, controlsPanel, R.raw.reader_controls_panel_landscape_height_scale_factor);
			}

			public static void setPortraitControlsPanelDinamicDimens(Activity activity, LinearLayout controlsPanel) {
				setControlsPanelHeight(activity, controlsPanel, R.raw.reader_controls_panel_portrait_height_scale_factor);
			}

			/**
			 * Stretches the panel to its parent's width and sets its height to the display height
			 * times the factor, truncated; for example, 1920 px × 0.1 gives 192. The panel must
			 * already have layout params, because they are read and changed in place.
			 */
			private static void setControlsPanelHeight(Activity activity, LinearLayout controlsPanel, int heightScaleFactorId) {
				ViewGroup.LayoutParams layoutParams = controlsPanel.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = (int) (DisplayUtils.getDisplayPxHeight(activity) * DimensUtils.getFloat(activity, heightScaleFactorId));
				// Setting the params again is what makes the view lay out with its new size.
				controlsPanel.setLayoutParams(layoutParams);
			}
		}

		public static final class NavigationGallery {

			public static void setLandscapeNavigationGalleryDinamicDimens(Activity activity, LinearLayout navigationGalleryContainer, TwoWayGridView twoWayGridView) {
				setNavigationGalleryDimens(activity, twoWayGridView, getGalleryHeight(activity, R.raw.reader_navigation_gallery_landscape_height_scale_factor));
			}

			public static void setPortraitNavigationGalleryDinamicDimens(Activity activity, LinearLayout navigationGalleryContainer, TwoWayGridView twoWayGridView) {
				setNavigationGalleryDimens(activity, twoWayGridView, getGalleryHeight(activity, R.raw.reader_navigation_gallery_portrait_height_scale_factor));
			}

			/**
			 * The gallery height for the current orientation.
			 */
			public static float getNavigationGalleryPixelsHeight(Activity activity) {
				// Reads the orientation from the resources' current configuration; any value other
				// than landscape, including undefined, uses the portrait factor.
				boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
				return getGalleryHeight(activity, landscape ? R.raw.reader_navigation_gallery_landscape_height_scale_factor
						: R.raw.reader_navigation_gallery_portrait_height_scale_factor);
			}

			/**
			 * A thumbnail's height: the gallery height less the item padding above and below.
			 */
			public static float getImageViewDynamicHeight(Context context) {
				// Subtracts the padding on both sides; for example, a 200 px gallery with 8 px
				// padding gives 184 px. The context must be an Activity, or the cast throws
				// ClassCastException.
				return getNavigationGalleryPixelsHeight((Activity) context)
						- 2 * context.getResources().getDimension(R.dimen.gallery_items_padding);
			}

			/**
			 * A thumbnail's width, in the proportions of a page, for a gallery of the given height.
			 */
			public static int getDinamicGalleryItemContainerWidth(Activity activity, float navigationGalleryPixelsHeight) {
				// Width is the gallery height times the width factor, truncated toward zero; for
				// example, 184.5 × 0.7 gives 129.
				return (int) (navigationGalleryPixelsHeight * DimensUtils.getFloat(activity, R.raw.reader_navigation_gallery_item_width_scale_factor));
			}

			private static float getGalleryHeight(Activity activity, int heightScaleFactorId) {
				return DisplayUtils.getDisplayPxHeight(activity) * DimensUtils.getFloat(activity, heightScaleFactorId);
			}

			/**
			 * Column width comes from the same height that sizes the grid, so items and gallery
			 * stay in proportion; the height is truncated to whole pixels.
			 */
			private static void setNavigationGalleryDimens(Activity activity, TwoWayGridView twoWayGridView, float galleryHeight) {
				twoWayGridView.setColumnWidth(getDinamicGalleryItemContainerWidth(activity, galleryHeight));
				ViewGroup.LayoutParams layoutParams = twoWayGridView.getLayoutParams();
				layoutParams.height = (int) galleryHeight;
				twoWayGridView.setLayoutParams(layoutParams);
			}
		}
	}
}
