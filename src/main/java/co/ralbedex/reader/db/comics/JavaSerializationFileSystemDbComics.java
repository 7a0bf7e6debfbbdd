/*
 * A deprecated CompleteComicsDatabase whose only working members are the two persist methods. They
 * cache each list with ObjectCacher under the same file names that the JSON database reads. Every
 * load, get, size and erase call throws UnsupportedOperationException, and the two membership
 * checks depend on those loads.
 */
package co.ralbedex.reader.db.comics;

import android.content.Context;

import co.ralbedex.sdk.store.db.CompleteComicsDatabase;
import co.ralbedex.sdk.store.models.Comic;

import com.cylenix.cache.ObjectCacher;

import java.io.IOException;
import java.util.ArrayList;

/**
 * <p>
 * Ob serán persistidos los comics de la lista "on my device" y los de la lista "on cloud"
 * </p>
 * 
 * 
 * 
 */
@Deprecated
public class JavaSerializationFileSystemDbComics implements CompleteComicsDatabase {

	/**
	 * Kept so that each persist call can create a new ObjectCacher.
	 */
	private Context context;

	public JavaSerializationFileSystemDbComics(Context context) {
		this.context = context;
	}

	@Override
	public ArrayList<Comic> loadOnCloudComicList() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Comic> loadOnMyDeviceComicList() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void persistOnMyDeviceComicList(ArrayList<Comic> onMyDeviceComics)
			throws IOException {
		// Writes to on_my_device_comics_db.db, the same file that
		// JsonFilesystemComicsDatabase.loadOnMyDeviceComicList parses as a JSON array.
		new ObjectCacher<ArrayList<Comic>>(context).cacheObject(onMyDeviceComics, "on_my_device_comics_db.db");
	}

	@Override
	public void persistOnCloudComicList(ArrayList<Comic> onCloudComics)
			throws IOException {
		new ObjectCacher<ArrayList<Comic>>(context).cacheObject(onCloudComics, "on_cloud_comics_db.db");
	}

	@Override
	public boolean isOnMyDeviceComic(Comic comic) {
		// A null comic returns false without touching storage. Any other comic reaches
		// loadOnMyDeviceComicList, whose UnsupportedOperationException is rethrown wrapped in a
		// RuntimeException.
		if (comic == null) {
			return false;
		}

		ArrayList<Comic> loadOnMyDeviceComicList;
		try {
			loadOnMyDeviceComicList = this.loadOnMyDeviceComicList();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		if (loadOnMyDeviceComicList != null) {
			return loadOnMyDeviceComicList.contains(comic);
		} else {
			throw new IllegalStateException("loadOnMyDeviceComicList cannot be null");
		}
	}

	@Override
	public boolean isOnCloudComic(Comic comic) {
		// Works like isOnMyDeviceComic but against the on-cloud list: null returns false, and any
		// other comic ends in a RuntimeException wrapping UnsupportedOperationException.
		if (comic == null) {
			return false;
		}

		ArrayList<Comic> loadOnCloudComicList;
		try {
			loadOnCloudComicList = this.loadOnCloudComicList();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		if (loadOnCloudComicList != null) {
			return loadOnCloudComicList.contains(comic);
		} else {
			throw new IllegalStateException("loadOnCloudComicList cannot be null");
		}
	}
	
	@Override
	public Comic getOnMyDeviceComic(long comicId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Comic getOnCloudComic(long comicId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void erase() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int sizeOnMyDeviceComicList() {
		throw new UnsupportedOperationException();
	}

}
