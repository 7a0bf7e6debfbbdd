/*
 * Extends the device-comics store with the same whole-list load and persist calls, membership test
 * and lookup by id, applied to the user's cloud comics.
 */
package co.ralbedex.sdk.store.db;

import co.ralbedex.sdk.store.models.Comic;

import java.util.ArrayList;

/**
 * The comics on this device and the user's comics on the cloud (the library).
 */
public interface CompleteComicsDatabase extends LocalComicsDatabase {

	ArrayList<Comic> loadOnCloudComicList();

	void persistOnCloudComicList(ArrayList<Comic> onCloudComics) throws Exception;

	boolean isOnCloudComic(Comic comic);

	Comic getOnCloudComic(long comicId);
}
