package co.ralbedex.sdk.player.render.cpage;

import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayout;
import co.ralbedex.sdk.player.render.tanim.TurnPageAnimationListener;

import java.io.IOException;

/**
 * Contract for one render strategy per comic. It builds the page containers and supplies the
 * listeners that react to page turns and to activity lifecycle events for those containers.
 */
public interface ComicPageRenderEngine {

	/**
	 * Receives activity lifecycle events together with the page containers currently held, so an
	 * engine can release what those pages own. On destroy, the animated engine releases the media
	 * player of both containers.
	 */
	public interface ActivityLifecycleListener {
		/**
		 * Called when the activity is paused
		 *
		 * @param currentPageContainer
		 */
		public void onPause(ComicPageContainerLayout currentPageContainer);

		/**
		 * Called when the activity is being destroyed. This is a good place to do any
		 * clean up that may be required
		 *
		 * @param currentPageContainer
		 * @param nextPageContainer
		 */
		public void onDestroy(ComicPageContainerLayout currentPageContainer,
				ComicPageContainerLayout nextPageContainer);
	}


	/**
	 * Each implementation will handle the kind of animation defined
	 * for a particular comic and their respective kind of comic page container
	 *
	 * @return the ActivityLifecycleListener instance for the specific implement to handle
	 */
	public ActivityLifecycleListener getActivityLifecycleListener();

	/**
	 *
	 * Every render implementation must provide its particular #TurnPageAnimationListener
	 * handler to deal with all the events coming from the turning page animator
	 *
	 * @return A non null TurnPageAnimationListener object to deal with the page
	 *         turn animation
	 * */
	public TurnPageAnimationListener getTurnPageAnimationListener();

	/**
	 * This is the core method of the rendering engine.
	 * Create a #ComicPageContainerLayout to hold the
	 * comic's page information depending of the kind of render
	 *
	 * @param requestedActivityInfoScreenOrientation
	 * @param screenComicDimensions
	 * @param page
	 * @return a #ComicPageContainerLayout instance to hold the corresponding
	 * page views
	 * @throws java.io.IOException
	 * */
	public ComicPageContainerLayout createComicPageView(
			int requestedActivityInfoScreenOrientation,
			ScreenComicDimensions screenComicDimensions, Page page) throws IOException;
}
