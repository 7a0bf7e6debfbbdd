/*
 * Builds the page container for each page of a comic that is not static, putting a video or image
 * background under the page's balloons. One BalloonViewsDrawer, built from the context's directory
 * and comic id, is shared by page creation, the page-turn listener and the public balloon methods.
 * Before a turn starts, the listener stops the outgoing page's video and redraws the incoming
 * page's balloons. On destroy, the lifecycle listener releases the media players of both
 * containers.
 */
package co.ralbedex.sdk.player.render.cpage.impl.anim;

import android.util.Log;
import android.view.TextureView;

import co.ralbedex.sdk.player.ReaderActivity;
import co.ralbedex.sdk.player.models.Comic;
import co.ralbedex.sdk.player.models.Language;
import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.render.cpage.ComicPageRenderEngine;
import co.ralbedex.sdk.player.render.cpage.ComicRenderContext;
import co.ralbedex.sdk.player.render.cpage.ScreenComicDimensions;
import co.ralbedex.sdk.player.render.cpage.impl.anim.balloons.BalloonViewsDrawer;
import co.ralbedex.sdk.player.render.cpage.impl.anim.pages.ComicImageBackgroundView;
import co.ralbedex.sdk.player.render.cpage.impl.anim.pages.PageVideoBackgroundSurfaceTextureListener;
import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayout;
import co.ralbedex.sdk.player.render.tanim.TurnPageAnimationListener;

import com.cylenix.view.ViewUtils;

import java.io.IOException;

/**
 * Will draw all the #ComicPage of an animated
 * background comic (which may use a mp4 at page background)
 *
 * */
public class AnimatedComicPageRender implements ComicPageRenderEngine {

	private static final String TAG = "AnimatedComicPageRender";

	private final ReaderActivity readerActivity;

	/**
	 * Created in the constructor, so it is set before any page is built or turned.
	 */
	protected BalloonViewsDrawer balloonViewsDrawer = null;

	private final Comic comic;

	private final ComicRenderContext comicRenderContext;

	/**
	 * Only beforeAnimationStart does work; onAnimationEnd is left empty.
	 */
	private TurnPageAnimationListener turnPageAnimationListener = new TurnPageAnimationListener() {

		@Override
		public void onAnimationEnd(ComicPageContainerLayout currentPageContainer,
				ComicPageContainerLayout nextPageContainer) {

		}

		@Override
		public void beforeAnimationStart(
				ComicPageContainerLayout currentPageContainer,
				ComicPageContainerLayout nextPageContainer) {
			// Only video pages are checked, and only the first TextureView in the container is
			// looked at. Its player is stopped only when its listener is a
			// PageVideoBackgroundSurfaceTextureListener; with no TextureView or a different
			// listener, nothing happens.
			if (currentPageContainer.getComicPage().isBackgroundVideo()) {
				TextureView currentBackgroundVideoTextureView = ViewUtils.getFirstViewInHierarchy(currentPageContainer,
						TextureView.class);
				if (currentBackgroundVideoTextureView != null) {
					TextureView.SurfaceTextureListener surfaceTextureListener = currentBackgroundVideoTextureView.getSurfaceTextureListener();
					if (surfaceTextureListener != null) {
						if (surfaceTextureListener instanceof PageVideoBackgroundSurfaceTextureListener) {
							PageVideoBackgroundSurfaceTextureListener pageVideoBackgroundSurfaceTextureListener = (PageVideoBackgroundSurfaceTextureListener) surfaceTextureListener;
							pageVideoBackgroundSurfaceTextureListener
							.stopMediaPlayer();
						}
					}
				}
			}
			// On video pages the balloons are hidden right after they are drawn; showAllBalloons
			// can make them visible again later. Any exception is logged and swallowed, so a
			// balloon failure does not stop the page turn.
			try {
				balloonViewsDrawer.clearBalloonsOnPage(nextPageContainer);
				balloonViewsDrawer.drawBalloonViewsOnPage(nextPageContainer);
				if (nextPageContainer.getComicPage().isBackgroundVideo()) {
					balloonViewsDrawer.hideAllBalloons(nextPageContainer);
				}
			} catch (Exception e) {
				Log.e(ReaderActivity.class.getSimpleName(), "createBalloons Error", e);
			}
		}
	};

	public AnimatedComicPageRender(ReaderActivity readerActivity,
			ComicRenderContext comicRenderContext) {
		this.readerActivity = readerActivity;
		this.comicRenderContext = comicRenderContext;
		this.comic = comicRenderContext.getComic();
		// The id becomes a String by concatenation, so 42 is passed as "42".
		this.balloonViewsDrawer = new BalloonViewsDrawer(readerActivity,
				comicRenderContext.getComicsAppDataDirectory(),
				comicRenderContext.getComicToReadId() + "");

	}

	@Override
	public ActivityLifecycleListener getActivityLifecycleListener() {
		return activityLifecycleListener;
	}

	@Override
	public TurnPageAnimationListener getTurnPageAnimationListener() {
		return turnPageAnimationListener;
	}

	@Override
	public ComicPageContainerLayout createComicPageView(final int requestedActivityInfoScreenOrientation,
			ScreenComicDimensions screenComicDimensions, Page page) throws IOException {

		String comicsAppDataDirectory = comicRenderContext.getComicsAppDataDirectory();

		long comicToReadId = comicRenderContext.getComicToReadId();

		// The comic language is used only by the video background listener.
		Language comicLanguage = readerActivity.getComicLanguage();

		ComicPageContainerLayout pageContainerRelativeLayout = new ComicPageContainerLayout(readerActivity,
				screenComicDimensions, page);

		if (!page.isBackgroundVideo()) {

			ComicImageBackgroundView backgroundImageView = new ComicImageBackgroundView(
					readerActivity, pageContainerRelativeLayout,
					comicsAppDataDirectory,
					comicRenderContext.getComicToReadId() + "",
					page);

			// The first help page skips the file check. On other pages a missing background file
			// is replaced by the view's alternative image resource, so no exception is thrown
			// here.
			if (!page.isFirstHelpPage()) {
				if (!backgroundImageView.existsImageBackgroundFile()) {
					int alternativeBackgroundResourceId = backgroundImageView.getAlternativeBackgroundResourceId();
					backgroundImageView.setImageResource(alternativeBackgroundResourceId);
				}
			}

			pageContainerRelativeLayout.addView(backgroundImageView);

		} else {
			// The texture view takes the container's child layout params. Playback is left to the
			// surface texture listener, which gets the screen dimensions, the page and the
			// language.
			final TextureView backgroundVideoTextureView = new TextureView(
					readerActivity);
			backgroundVideoTextureView
			.setLayoutParams(pageContainerRelativeLayout.getChildsLayoutParams());

			PageVideoBackgroundSurfaceTextureListener pageVideoBackgroundSurfaceTextureListener = new PageVideoBackgroundSurfaceTextureListener(
					readerActivity, comicsAppDataDirectory, comicToReadId,
					screenComicDimensions, backgroundVideoTextureView, page,
					comicLanguage);
			backgroundVideoTextureView
					.setSurfaceTextureListener(pageVideoBackgroundSurfaceTextureListener);

			pageContainerRelativeLayout.addView(backgroundVideoTextureView);
		}

		// The background view was added above, so the balloons are drawn after it and then brought
		// to the front to sit on top of it.
		balloonViewsDrawer.clearBalloonsOnPage(pageContainerRelativeLayout);
		balloonViewsDrawer.drawBalloonViewsOnPage(pageContainerRelativeLayout);
		balloonViewsDrawer.bringToFrontBalloons(pageContainerRelativeLayout);

		return pageContainerRelativeLayout;
	}

	/**
	 * onPause does nothing; onDestroy releases the media players for both the current and the next
	 * container.
	 */
	private ActivityLifecycleListener activityLifecycleListener = new ActivityLifecycleListener() {

		public void onPause(ComicPageContainerLayout currentPageContainer) {
			/* nothing to put here yet */
		}

		public void onDestroy(ComicPageContainerLayout currentPageContainer,
				ComicPageContainerLayout nextPageContainer) {
			releaseBackgroundSurfaceTextureListenersMediaPlayer(currentPageContainer);
			releaseBackgroundSurfaceTextureListenersMediaPlayer(nextPageContainer);
		}

	};

	/**
	 * Uses the same lookup as beforeAnimationStart, but releases the player instead of stopping
	 * it. It does nothing when the container has no TextureView or its listener is of another
	 * type.
	 */
	private static void releaseBackgroundSurfaceTextureListenersMediaPlayer(
			ComicPageContainerLayout pageContainer) {
		TextureView currentBackgroundVideoTextureView = ViewUtils
				.getFirstViewInHierarchy(pageContainer, TextureView.class);
		if (currentBackgroundVideoTextureView != null) {
			TextureView.SurfaceTextureListener surfaceTextureListener = currentBackgroundVideoTextureView
					.getSurfaceTextureListener();
			if (surfaceTextureListener != null) {
				if (surfaceTextureListener instanceof PageVideoBackgroundSurfaceTextureListener) {
					PageVideoBackgroundSurfaceTextureListener pageVideoBackgroundSurfaceTextureListener = (PageVideoBackgroundSurfaceTextureListener) surfaceTextureListener;
					pageVideoBackgroundSurfaceTextureListener
							.releaseMediaPlayer();
					Log.d(TAG, "releaseMediaPlayer pageVideoBackgroundSurfaceTextureListener on comicPage => "
							+ pageContainer);

				}
			}
		}
	}

	public void unZoomAllBalloons(ComicPageContainerLayout comicPageContainer) {
		balloonViewsDrawer.unZoomAllBalloons(comicPageContainer);
	}

	/**
	 * Shows the balloons on both containers, which undoes the hiding done on video pages before a
	 * turn.
	 */
	public void showAllBalloons(
			ComicPageContainerLayout currentPageContainer,
			ComicPageContainerLayout nextPageContainer) {
		balloonViewsDrawer.showAllBalloons(currentPageContainer);
		balloonViewsDrawer.showAllBalloons(nextPageContainer);
	}

}
