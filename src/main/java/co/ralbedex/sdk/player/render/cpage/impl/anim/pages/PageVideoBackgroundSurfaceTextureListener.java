/*
 * Plays a page's background video on a TextureView's surface texture. When the texture becomes
 * available for a video page, it builds a looping MediaPlayer, mirrors the view horizontally if
 * the page or the comic language asks for it, points the player at the file under the comic's
 * backgrounds directory, starts it and notifies the optional listener. On each texture update, it
 * asks the reader activity's render engine, when that engine is the animated renderer, to show the
 * balloons of the current and next page views. When the texture is destroyed, the player is
 * stopped, reset and released, then the texture and the surface are released.
 */
package co.ralbedex.sdk.player.render.cpage.impl.anim.pages;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import co.ralbedex.sdk.player.ReaderActivity;
import co.ralbedex.sdk.player.models.Comic;
import co.ralbedex.sdk.player.models.Language;
import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.render.cpage.ComicPageRenderEngine;
import co.ralbedex.sdk.player.render.cpage.ScreenComicDimensions;
import co.ralbedex.sdk.player.render.cpage.impl.anim.AnimatedComicPageRender;
import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayout;

/**
 * Clase que se encarga de crear los recursos para reproducir el video de fondo de una página.
 */
public class PageVideoBackgroundSurfaceTextureListener implements
		TextureView.SurfaceTextureListener {
	
	/**
	 * Receives the player right after start() returns, for callers that need to control or track
	 * playback.
	 */
	public interface OnMediaPlayerStartedListener {
	    void onMediaPlayerStarted(MediaPlayer mediaPlayerStarted);
	}
	
	/**
	 * May stay null, in which case nobody is notified; set it before the texture becomes available
	 * to get the event.
	 */
	private OnMediaPlayerStartedListener onMediaPlayerStartedListener;
	
	private ReaderActivity readerActivity;
	
	private Page comicPage;
	
	/**
	 * Wraps the surface texture; created in onSurfaceTextureAvailable and released when the
	 * texture is destroyed.
	 */
	private Surface surface;
	
	/**
	 * Replaced on each texture-available call for a video page, after the previous instance is
	 * released.
	 */
	private MediaPlayer mediaPlayer;
	
	private String comicsAppDataDirectory;
	
	/**
	 * Turned into a string when building the backgrounds directory URI.
	 */
	private long comicToReadId;
	
	private Language comicLanguage;
	
	private TextureView comicPageTextureView;
	
	private ScreenComicDimensions pageScreenComicDimensions;
	
	public void setOnMediaPlayerStartedListener(OnMediaPlayerStartedListener onMediaPlayerStartedListener) {
		this.onMediaPlayerStartedListener = onMediaPlayerStartedListener;
	}
	
	public PageVideoBackgroundSurfaceTextureListener(
			ReaderActivity readerActivity, 
			String comicsAppDataDirectory,
			long comicToReadId,
			ScreenComicDimensions pageScreenComicDimensions,
			TextureView comicPageTextureView,
			Page comicPage,
			Language comicLanguage) {
		this.comicPage = comicPage;
		this.readerActivity = readerActivity;
		this.comicLanguage = comicLanguage;
		this.pageScreenComicDimensions = pageScreenComicDimensions;
		this.comicPageTextureView = comicPageTextureView;
		this.comicToReadId = comicToReadId;
		this.comicsAppDataDirectory = comicsAppDataDirectory;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfacetexture, int width, int height) {
		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfacetexture) {
		// The player is stopped, reset and released before the texture and the surface it draws
		// into are freed.
		stopMediaPlayer();
		resetMediaPlayer();
		releaseMediaPlayer();
		releaseSurfaceTexture(surfacetexture);
		releaseSurface();
		// Returning true tells the TextureView that no rendering into this texture follows.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		// Runs on every new frame; balloons are shown only when the engine is the animated
		// renderer, and any other engine is ignored.
		final ComicPageRenderEngine comicPageRenderEngine = readerActivity.getComicPageRenderEngine();
		if(comicPageRenderEngine instanceof AnimatedComicPageRender) {
			AnimatedComicPageRender animatedComicPageRender = (AnimatedComicPageRender) comicPageRenderEngine;
			final ComicPageContainerLayout currentComicPageView = readerActivity.getCurrentComicPageView();
			ComicPageContainerLayout nextComicPageView = readerActivity.getNextComicPageView();
			animatedComicPageRender.showAllBalloons(currentComicPageView, nextComicPageView);
		}
		
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// Carga y reproduce el video de fondo de la página
		
		if(comicPage.isBackgroundVideo()) {
			try {
				// Frees a player left from an earlier availability of the texture before a new one
				// replaces the reference.
				releaseMediaPlayer();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setLooping(true);
				
				// A non-null page setting overrides the language default; for example, language
				// flip true with page flip false gives no flip.
				Boolean flipVideo = comicLanguage.isFlip();
				if(comicPage.isBackgroundFlip() != null) {
					flipVideo = comicPage.isBackgroundFlip();
				}
				
				if(flipVideo) {
					Matrix matrix = new Matrix();
					
					// Mirrors x, then shifts right by the page's actual width so the image lands
					// back in view; with width 1080, x=0 maps to 1080 and x=1080 maps to 0.
					matrix.setScale(-1.0f, 1.0f);
					matrix.postTranslate(pageScreenComicDimensions.getActualWidth(), 0);
	
					if(comicPageTextureView != null) {
						comicPageTextureView.setTransform(matrix);
					}
				}

				
				surface = new Surface(surfaceTexture);
				
				// The video URI is the backgrounds directory URI followed directly by the page's
				// background file name.
				String uri = Comic.getBackgroundsDirUri(
						readerActivity,
						comicsAppDataDirectory, 
						comicToReadId + "") + comicPage.getBackground();
				
				mediaPlayer.setDataSource(readerActivity, Uri.parse(uri));
				mediaPlayer.setSurface(surface);
				// prepare() blocks until the source is ready and must precede start(); any failure
				// here is caught below, so nothing plays and the listener is not called.
				mediaPlayer.prepare();
				mediaPlayer.start();
				if(onMediaPlayerStartedListener != null) {
					onMediaPlayerStartedListener.onMediaPlayerStarted(mediaPlayer);
				}
			} catch (Exception e) {
				Log.e(PageVideoBackgroundSurfaceTextureListener.class.getSimpleName(), "onSurfaceTextureAvailable Next Error", e);
			}	
		} else {
			Log.d(PageVideoBackgroundSurfaceTextureListener.class.getSimpleName(), "NextPage NO isValidBackgroundVideo");
		}
	}
	
	/**
	 * Safely release the media player for video playing.
	 */
	public void releaseMediaPlayer() {
		// Errors are logged rather than thrown, so the teardown steps that follow still run.
		try {
			if(mediaPlayer != null) {
				mediaPlayer.release();
			}
			
		} catch(Exception e) {
			Log.e(PageVideoBackgroundSurfaceTextureListener.class.getSimpleName(), "Error on releaseMediaPlayer", e);
		}
	}
	
	private void resetMediaPlayer() {
		try {
			if(mediaPlayer != null) {
				mediaPlayer.reset();
			}
		} catch(Exception e) {
			Log.e(PageVideoBackgroundSurfaceTextureListener.class.getSimpleName(), "Error on resetMediaPlayer", e);
		}
	}
	
	private void releaseSurface() {
		if(surface != null) {
			surface.release();
		}
	}
	
	/**
	 * Static variant for a caller-held surface; unlike the instance method, it logs errors from
	 * release instead of propagating them.
	 */
	public static void releaseSurface(Surface surface) {
		if(surface != null) {
			try {
				surface.release();
			}catch(Exception e) {
				Log.e(PageVideoBackgroundSurfaceTextureListener.class.getSimpleName(), "Error on releaseSurface", e);
			}
		}
	}
	
	public void releaseSurfaceTexture(SurfaceTexture surfacetexture) {
		if(surfacetexture != null) {
			try {
				surfacetexture.release();
			}catch(Exception e) {
				Log.e(PageVideoBackgroundSurfaceTextureListener.class.getSimpleName(), "Error on releaseSurfaceTexture", e);
			}
		}
	}
	
	/**
	 * Stop media player.
	 */
	public void stopMediaPlayer() {
		try {
			if(mediaPlayer != null) {
				
				// stop() is only called while playing; a player that is paused or never started is
				// left to the reset and release steps.
				if(mediaPlayer.isPlaying()) {
					
					mediaPlayer.stop();
				}
			}
			
		} catch(Exception e) {
			Log.e(PageVideoBackgroundSurfaceTextureListener.class.getSimpleName(), "Error on stopMediaPlayer", e);
		}
	}

}
