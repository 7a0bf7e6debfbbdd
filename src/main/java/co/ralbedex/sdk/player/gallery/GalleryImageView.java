/*
 * Shows one comic page thumbnail in the reader's navigation gallery. The constructor configures
 * the view and shows a loading icon. It then either takes the drawable from a cache shared by all
 * instances or decodes the preview on a background task. Decoding reads the image bounds first,
 * derives a sample size from the gallery item limits, and decodes a downsampled RGB_565 bitmap
 * from one of three sources: the page's background file, its video preview, or a bundled drawable
 * for position 0. A click asks the hosting ReaderActivity to turn toward the tapped page, and the
 * shared cache lives until cleanThumbnailPreviewsCache resets it.
 */
package co.ralbedex.sdk.player.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import co.ralbedex.sdk.R;
import co.ralbedex.sdk.player.ReaderActivity;
import co.ralbedex.sdk.player.models.Comic;
import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.render.cpage.impl.anim.balloons.BalloonView;
import co.ralbedex.sdk.store.ui.utils.TemplateUtils;

import com.cylenix.graphics.BitmapUtils;
import com.cylenix.io.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thumbnail of a comic page shown in the reader's navigation gallery.
 */
public class GalleryImageView extends ImageView {
	
	/**
	 * The drawable thumbnail previews cache for each page. 
	 */
	private static Drawable[] drawablePreviewsCache = null; 

	/**
	 * Gallery position whose thumbnail is decoded from the bundled help drawable instead of the
	 * page's files; getPreviewImageDrawable compares positions against it.
	 */
	private static final int AIRMID_HELP_PAGE = 0;
	
	/**
	 * One reader, shared by every instance including background loads, that turns an input stream
	 * into a byte array.
	 */
	private static FileManager fileManager = new FileManager ();
	
	/**
	 * The max width to limit the scaling of the gallery image bitmap in order to fit the gallery height without images get upscaled.
	 */
	private int galleryImageBitmapResizedFinalMaxInSampleSizeLimitWidth;
	
	/**
	 * The max height to limit the scaling of the gallery image bitmap in order to fit the gallery height without images get upscaled.
	 */
	private int galleryImageBitmapResizedFinalMaxInSampleSizeLimitHeight;
	
	private Comic comic;
	
	private String comicsAppDataDirectory;
	
	private Page page;
	
	private Context context;

	/**
	 * Constructor for GalleryImageView.
	 * @param context, the activity
	 */
	public GalleryImageView(Context context, String comicsAppDataDirectory, Comic comic, Page page, int galleryPosition) {
		super(context);
		this.comic = comic;
		this.context = context;
		this.comicsAppDataDirectory = comicsAppDataDirectory;
		this.page = page;
		
        // The array is created only while null, so its length is the page count of the comic
        // present when the first view is built. It keeps that length until
        // cleanThumbnailPreviewsCache sets it back to null.
        if (drawablePreviewsCache == null) {
        	/* Only initialize the container of drawables, not the current drawables.*/
        	drawablePreviewsCache = new Drawable[comic.getPages().size()];
        }
        
		// A failure during setup is logged and rethrown unchecked, so construction fails instead
		// of returning a half-configured view.
		try {
			setupView(context, galleryPosition);
		} catch (IOException e) {
			Log.e(BalloonView.class.getSimpleName(), e.toString());
			throw new RuntimeException(e);
		}
	}
	
	private void setupView (Context context, int galleryPosition) throws IOException {
		// These limits feed the sample-size calculation, and the width limit depends on the
		// navigation gallery's pixel height. The casts require the context to be an Activity;
		// otherwise a ClassCastException ends construction.
		this.galleryImageBitmapResizedFinalMaxInSampleSizeLimitHeight = (int) TemplateUtils.Reader.NavigationGallery.getImageViewDynamicHeight(context);
		 
		float navigationGalleryPixelsHeight = TemplateUtils.Reader.NavigationGallery.getNavigationGalleryPixelsHeight((Activity) context);

		this.galleryImageBitmapResizedFinalMaxInSampleSizeLimitWidth = TemplateUtils.Reader.NavigationGallery.getDinamicGalleryItemContainerWidth((Activity)context, navigationGalleryPixelsHeight);
		
		// The loading icon stays until the background load calls setImageDrawable, or is replaced
		// at once below on a cache hit.
		setLoadingImage(galleryPosition);
		
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Page turning goes through ReaderActivity methods, so a click from any other host
				// throws instead of turning.
				if (!(GalleryImageView.this.context instanceof ReaderActivity)) {
					throw new UnsupportedOperationException ("Cannot turn page with an activity not equals to " + ReaderActivity.class.getSimpleName());
				}

				ReaderActivity _readerActivity = (ReaderActivity) GalleryImageView.this.context;
				
				int currentPageIndex = _readerActivity.getCurrentPageIndex ();
				// The index is set one step short of the tapped position before the turn is
				// requested. Tapping 5 while on 2 sets index 4 and asks for a FORWARD turn;
				// tapping 1 while on 4 sets index 2 and asks for a BACK turn. In both cases the
				// gallery then scrolls to the tapped item and the controls bar is hidden.
				if (galleryPosition > currentPageIndex) {
					_readerActivity.setCurrentPageIndex (galleryPosition - 1);
					_readerActivity.turnComicPage(ReaderActivity.TurnPageDirection.FORWARD);
					_readerActivity.getNavigationGalleryTwoWayGridview().smoothScrollToPosition(galleryPosition);
					_readerActivity.hideControlsBar();
				} else if (galleryPosition < currentPageIndex) {
					_readerActivity.setCurrentPageIndex (galleryPosition + 1);
					_readerActivity.turnComicPage(ReaderActivity.TurnPageDirection.BACK);
					_readerActivity.getNavigationGalleryTwoWayGridview().smoothScrollToPosition(galleryPosition);
					_readerActivity.hideControlsBar();
				} else if (galleryPosition == currentPageIndex) {
					/* Empty case. Do nothing. */
				}
			}
	    });

		// One gallery_items_padding dimension, truncated to whole pixels, pads all four sides.
		float general_root_view_padding = context.getResources().getDimension(R.dimen.gallery_items_padding);
		int left = (int) general_root_view_padding;
		int top = (int) general_root_view_padding;
		int right = (int) general_root_view_padding;
		int bottom = (int) general_root_view_padding;
		this.setPadding(left , top , right , bottom);

	    // CENTER_CROP fills the item and crops the overflow while keeping the image's aspect
	    // ratio.
	    this.setScaleType (ImageView.ScaleType.CENTER_CROP);
	    this.setAdjustViewBounds(true);

        // galleryPosition indexes the shared cache, so it must be below the array length fixed at
        // creation, or an ArrayIndexOutOfBoundsException is thrown.
        if (drawablePreviewsCache [galleryPosition] == null) {
        	runAsyncImageLoading (galleryPosition);
        } else {
        	setImageDrawable(drawablePreviewsCache [galleryPosition]);
        }
	}
	
	/**
	 * Sets loading image for the gallery item.
	 * @param galleryPosition the image gallery position.
	 */
	private void setLoadingImage (int galleryPosition) {
		setImageResource(R.drawable.wait_download_icon);
	}
	
	/**
	 * Loads the preview image in a background task, caches it and draws it on the UI thread.
	 */
	private void runAsyncImageLoading(final int galleryPosition) {
		// The cache of this view's comic: a load still running once another comic's cache has
		// replaced it fills the old one.
		final Drawable[] previewsCache = drawablePreviewsCache;
		AsyncTask<Void, Void, Void> runAsyncImageLoadingAsyncTask = new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {

				try {
					final Drawable drawableFromBytes = getPreviewImageDrawable (galleryPosition);
					// Stored before posting to the UI thread, so later views at this position
					// reuse the drawable without decoding again.
					previewsCache [galleryPosition] = drawableFromBytes;

					((Activity) GalleryImageView.this.context).runOnUiThread( new Runnable () {
						@Override
						public void run() {
							setImageDrawable(drawableFromBytes);
						}
					});
				} catch (Exception e) {
					// Any failure, such as a missing preview file, is only logged, and the view
					// keeps the loading icon.
					Log.e(GalleryImageView.class.getSimpleName(), "Error on runAsyncImageLoading", e);
				}

				return null;
			}
       };
       
       runAsyncImageLoadingAsyncTask.execute();
	}
	
	private Drawable getPreviewImageDrawable (int galleryPosition) throws FileNotFoundException, IOException {
		String uriString; 

		// Image backgrounds use the background file name appended to the comic's backgrounds
		// directory URI; video backgrounds use a preview image of the video instead.
		if (!page.isBackgroundVideo()) {
			uriString = Comic.getBackgroundsDirUri(
				context, 
				comicsAppDataDirectory,
				comic.getId()
			) +  
				page.getBackground()
			;

		} else {
			/* 
			 * Falls back to the PNG preview when the JPG preview is missing.
			 */
			uriString = Page.getBackgroundJpgPreviewUri(
				context, 
				comicsAppDataDirectory, 
				comic.getId(),
				page
			);
			if (!new File(uriString).exists()) {
				uriString = Page.getBackgroundPngPreviewUri (
					context, 
					comicsAppDataDirectory, 
					comic.getId(),
					page
				);
			}
		}
		
		// First pass: inJustDecodeBounds fills only outWidth and outHeight without allocating
		// pixels, so the sample size can be chosen before the real decode.
		BitmapFactory.Options bitmapFactoryOptionsMeasure = new BitmapFactory.Options();
		bitmapFactoryOptionsMeasure.inJustDecodeBounds = true;
		
		// Position 0 always measures and decodes the bundled help drawable, whatever the page's
		// background, so the URI built above goes unused there.
		if (galleryPosition == AIRMID_HELP_PAGE) {
			BitmapFactory.decodeResource(
				context.getResources(), 
				R.drawable.airmid_help_firstpage, 
				bitmapFactoryOptionsMeasure 
			);
		} else {
			BitmapFactory.decodeFile(uriString, bitmapFactoryOptionsMeasure);	
		}
		
		int galleryImageBitmapFileHeight = bitmapFactoryOptionsMeasure.outHeight;
		int galleryImageBitmapFileWidth = bitmapFactoryOptionsMeasure.outWidth;
		BitmapFactory.Options bitmapFactoryOptionsCreate = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of the default
		// ARGB_8888.
		bitmapFactoryOptionsCreate.inPreferredConfig = Bitmap.Config.RGB_565;

		// The sample size compares the measured file dimensions with the width and height limits
		// computed in setupView.
		bitmapFactoryOptionsCreate.inSampleSize = BitmapUtils.calculateInSampleSize(
			galleryImageBitmapFileHeight, 
			galleryImageBitmapFileWidth, 
			galleryImageBitmapResizedFinalMaxInSampleSizeLimitWidth, 
			galleryImageBitmapResizedFinalMaxInSampleSizeLimitHeight
		);
		
		InputStream resourceInputStream;
		if (galleryPosition == AIRMID_HELP_PAGE) {
			resourceInputStream = getResources().openRawResource(R.drawable.airmid_help_firstpage);

		} else {

			File previewFile = new File(uriString);
			resourceInputStream = new FileInputStream(previewFile);
		}
		 
		// The whole encoded image is read into memory and then decoded from bytes with the
		// sampling options.
		byte[] bytesStream = fileManager.getBytes(resourceInputStream);
		return BitmapUtils.getDrawableFromBytes(
			context, 
			bitmapFactoryOptionsCreate, 
			bytesStream  
		); 
	}
	
    /**
     * Cleans the thumbnails cache.
     */
    public static void cleanThumbnailPreviewsCache () {
    	if (drawablePreviewsCache != null) {
	    	for (int i = 0; i < drawablePreviewsCache.length; i ++) {
	    		drawablePreviewsCache [i] = null;
	    	}
    	}
    	
    	drawablePreviewsCache = null;
    }

}
