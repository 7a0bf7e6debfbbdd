/*
 * Contract for storing the device's comic list: the whole list is persisted and loaded in one
 * call, and single comics are tested for membership or looked up by id.
 */
package co.ralbedex.sdk.store.db;

import co.ralbedex.sdk.store.models.Comic;

import java.util.ArrayList;

/**
 * The comics downloaded to this device.
 */
public interface LocalComicsDatabase {

	ArrayList<Comic> loadOnMyDeviceComicList();

	void persistOnMyDeviceComicList(ArrayList<Comic> onMyDeviceComics) throws Exception;

	boolean isOnMyDeviceComic(Comic comic);

	Comic getOnMyDeviceComic(long comicId);

	int sizeOnMyDeviceComicList();

	/** Removes every stored list. */
	void erase();
}
