/*
 * Callback that receives the Comic chosen by a click.
 */
package co.ralbedex.reader.interfaces;

import co.ralbedex.sdk.store.models.Comic;

public interface IAdapterItemOnClick {
	void onClick(Comic selectedComic);
}
