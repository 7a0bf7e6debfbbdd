package co.ralbedex.sdk.player.render.tanim;

import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayuot;

/**
 * Told by the reader when a page turn animation starts and when it has ended.
 */
public interface TurnPageAnimationListener {

	void beforeAnimationStart(ComicPageContainerLayuot currentPageContainer, ComicPageContainerLayuot nextPageContainer);

	void onAnimationEnd(ComicPageContainerLayuot currentPageContainer, ComicPageContainerLayuot nextPageContainer);
}
