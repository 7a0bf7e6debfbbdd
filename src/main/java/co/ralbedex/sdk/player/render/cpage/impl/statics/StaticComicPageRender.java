/*
 * Builds the view for a statically drawn comic page and frees the outgoing page's bitmaps once a
 * page turn finishes. createComicPageView wraps one StaticZoomableComicPageView in a
 * ComicPageContainerLayout sized from the screen dimensions. The listener from
 * getTurnPageAnimationListener strips that container after the turn's animation ends. The activity
 * and render context given to the constructor are handed to every page view this engine creates.
 */
package co.ralbedex.sdk.player.render.cpage.impl.statics;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.ralbedex.sdk.player.ReaderActivity;
import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.render.cpage.ComicPageRenderEngine;
import co.ralbedex.sdk.player.render.cpage.ComicRenderContext;
import co.ralbedex.sdk.player.render.cpage.PageBackgroundNotFoundException;
import co.ralbedex.sdk.player.render.cpage.ScreenComicDimensions;
import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayout;
import co.ralbedex.sdk.player.render.cpage.impl.statics.page.StaticZoomableComicPageView;
import co.ralbedex.sdk.player.render.tanim.TurnPageAnimationListener;

import com.cylenix.utils.StringTemplate;
import com.cylenix.view.ViewUtils;

import java.util.ArrayList;

public class StaticComicPageRender implements ComicPageRenderEngine {
	private static final String TAG = "StaticComicPageRender";
	private final ComicRenderContext comicRenderContext;
	
	private final ReaderActivity readerActivity;

	public StaticComicPageRender(ReaderActivity readerActivity, ComicRenderContext comicRenderContext) {
		super();
		this.readerActivity = readerActivity;
		this.comicRenderContext = comicRenderContext;
	}

	/**
	 * Supplies no lifecycle listener, so callers get null.
	 */
	public ActivityLifecycleListener getActivityLifecycleListener() {
		return null;
	}
	
	public TurnPageAnimationListener getTurnPageAnimationListener() {
		return new TurnPageAnimationListener() {
			// No work is needed before the turn starts; cleanup happens only once it ends.
			public void beforeAnimationStart(
					ComicPageContainerLayout currentPageContainer,
					ComicPageContainerLayout nextPageContainer) {
			}
			
			// Frees the page that was turned away from. It detaches the background's callback,
			// empties every view group among the views ViewUtils returns, and recycles bitmaps
			// shown in image views. The next page container is left untouched.
			public void onAnimationEnd(
					ComicPageContainerLayout currentPageContainer,
					ComicPageContainerLayout nextPageContainer) {
				if(currentPageContainer!=null) {
					Drawable background = currentPageContainer.getBackground();
					if(background!=null) {
						background.setCallback(null);
					}
					ArrayList<View> allChildren = ViewUtils.getAllChildren(currentPageContainer);
					for (View childView : allChildren) {
						if(childView!=null) {
							if(childView instanceof ViewGroup) {
								((ViewGroup)childView).removeAllViews();
							}
							if(childView instanceof ImageView) {
								Drawable drawable = ((ImageView)childView).getDrawable();
								if(drawable!=null && drawable instanceof BitmapDrawable) {
									BitmapDrawable bmpDrawable = (BitmapDrawable)drawable;
									Bitmap bitmap = bmpDrawable.getBitmap();
									// The page view also recycles its own bitmap when it is
									// detached from the window, so this check keeps the same
									// bitmap from being recycled twice, whichever release runs
									// first.
									if(bitmap!=null && !bitmap.isRecycled()) {
										Log.d(TAG,"recycling bitmap");
										bitmap.recycle();
									}
									bmpDrawable.setCallback(null);
								}
								((ImageView)childView).setImageBitmap(null);
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * The page view's constructor loads the page image, so a missing background surfaces here as
	 * PageBackgroundNotFoundException before the container is returned.
	 */
	public ComicPageContainerLayout createComicPageView(int requestedActivityInfoScreenOrientation, ScreenComicDimensions screenComicDimensions, final Page page) throws PageBackgroundNotFoundException {
		ComicPageContainerLayout currentPageContainerView = new ComicPageContainerLayout(readerActivity, screenComicDimensions, page);
		StaticZoomableComicPageView currentPageTouchImageView = new StaticZoomableComicPageView(readerActivity, currentPageContainerView, comicRenderContext, page);
		currentPageContainerView.addView(currentPageTouchImageView);
		Log.d(TAG, StringTemplate.template("adding currentPageTouchImageView to container => {currentPageTouchImageViewId: %s, page: %s}")
				.args(currentPageTouchImageView.getId(), page).message());
		return currentPageContainerView;
	}

}
