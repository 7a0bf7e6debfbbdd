/*
 * Maps a comic page to the screen orientation the reader should request. Only a comic that uses
 * dynamic page dimensions and whose page info says landscape gets landscape. Every other case,
 * including a missing page info or orientation, gets portrait.
 */
package co.ralbedex.sdk.player.render.orient;

import android.content.pm.ActivityInfo;
import android.util.Log;

import co.ralbedex.sdk.player.ReaderActivity;
import co.ralbedex.sdk.player.models.Comic;
import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.models.PageInfo.PageOrientation;

public class ComicPageDevOrientationProviderImpl implements ComicDeviceOrientationProvider {
	
	private static final String TAG = "ComicPageDevOrientProv"; 
	
	private static ComicPageDevOrientationProviderImpl instance;
	
	private final ReaderActivity readerActivity;

	/**
	 * Builds a new provider on each call and overwrites the static field, so earlier instances are
	 * not reused.
	 */
	public static ComicDeviceOrientationProvider getInstance(ReaderActivity readerActivity) {
		instance = new ComicPageDevOrientationProviderImpl(readerActivity);
		return instance;
	}
	
	public ComicPageDevOrientationProviderImpl(ReaderActivity readerActivity) {
		this.readerActivity = readerActivity;
	}
	
	public int getDeviceOrientationForComicPage(Comic comicToRead, Page currentPage) {
		int requestedScreenOrientation;
		if(comicToRead.usesDinamicPagesDimensions()) {
			PageOrientation pageOrientation = PageOrientation.UNDEFINED;
			// A null page info or orientation is treated as UNDEFINED rather than failing.
			if(currentPage.getPageInfo()!=null && currentPage.getPageInfo().getPageOrientation()!=null) {
				pageOrientation = currentPage.getPageInfo().getPageOrientation();
			}
			if(!pageOrientation.equals(PageOrientation.UNDEFINED)) {
				if(pageOrientation.equals(PageOrientation.LANDSCAPE)) {
					requestedScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}else {
					requestedScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
			}else {
				Log.w(TAG, "Use dimensions in case tha pageinfo orientation is undefined");
				requestedScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}else {
			// Fixed-dimension comics ignore page info and always read in portrait.
			requestedScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		return requestedScreenOrientation;
	}

}
