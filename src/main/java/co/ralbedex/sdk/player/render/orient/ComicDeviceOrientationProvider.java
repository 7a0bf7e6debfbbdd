/*
 * Declares how a reader chooses the screen orientation for a comic page.
 */
package co.ralbedex.sdk.player.render.orient;

import co.ralbedex.sdk.player.models.Comic;
import co.ralbedex.sdk.player.models.Page;

public interface ComicDeviceOrientationProvider {

	int getDeviceOrientationForComicPage(Comic comicToRead, Page currentPage);
	
}
