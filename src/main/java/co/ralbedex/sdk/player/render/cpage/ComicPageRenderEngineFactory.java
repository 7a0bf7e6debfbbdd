package co.ralbedex.sdk.player.render.cpage;

import android.util.Log;

import co.ralbedex.sdk.player.ReaderActivity;
import co.ralbedex.sdk.player.render.cpage.impl.anim.AnimatedComicPageRender;
import co.ralbedex.sdk.player.render.cpage.impl.statics.StaticComicPageRender;

/**
 * Factory for creating comic page render engines
 *
 * */
public final class ComicPageRenderEngineFactory {

	private static final String TAG = "ComicPageRenderEngineFactory";

	/**
	 * Static factory method to create a new instance of a #ComicPageRenderEngine
	 * depending of the sort of #ComicRenderContext
	 *
	 * @param readerActivity
	 * @param comicRenderContext
	 * @return a new non null #ComicPageRenderEngine to handle the type of
	 * animation on this comic
	 * */
	public static ComicPageRenderEngine buildInstance(ReaderActivity readerActivity, ComicRenderContext comicRenderContext) {
		// Both checks run before any engine is built, because the branch below reads getComic()
		// and each engine constructor reads the context.
		if (comicRenderContext == null) {
			throw new IllegalArgumentException("comicRenderContext cannot be null");
		}

		if (comicRenderContext.getComic() == null) {
			throw new IllegalArgumentException("comicRenderContext.comic cannot be null");
		}
		final ComicPageRenderEngine comicPageRenderEngine;
		// Static comics get StaticComicPageRender and every other comic gets
		// AnimatedComicPageRender. A new engine is built on each call, and nothing is cached.
		if(comicRenderContext.getComic().isStaticComic()) {
			Log.i(TAG, "instanciating " + StaticComicPageRender.class.getSimpleName());
			comicPageRenderEngine = new StaticComicPageRender(readerActivity, comicRenderContext);
		} else {
			Log.i(TAG, "instanciating " + AnimatedComicPageRender.class.getSimpleName());
			comicPageRenderEngine = new AnimatedComicPageRender(readerActivity, comicRenderContext);
		}
		return comicPageRenderEngine;
	}

}
