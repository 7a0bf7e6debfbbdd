/*
 * Callback pair that a page-turn animation reports to; both callbacks receive the containers of
 * the current page and the next page.
 */
package co.ralbedex.sdk.player.render.tanim;

import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayout;

/**
 * Told by the reader when a page turn animation starts and when it has ended.
 */
public interface TurnPageAnimationListener {

	void beforeAnimationStart(ComicPageContainerLayout currentPageContainer, ComicPageContainerLayout nextPageContainer);

	void onAnimationEnd(ComicPageContainerLayout currentPageContainer, ComicPageContainerLayout nextPageContainer);
}
