package co.ralbedex.reader.db.comics;

import android.content.Context;

import co.ralbedex.sdk.store.db.CompleteComicsDatabase;
import co.ralbedex.sdk.store.models.Comic;

import java.util.ArrayList;

/**
 * This Database loads into memory the comics contents
 * 
 * The data is loaded into the memory but persisted into the filesystem
 * 
 * 
 *
 */
public class InMemoryComicsDatabase {
	
	private CompleteComicsDatabase completeComicsDatabase = null;
	
	private ArrayList<Comic> onCloudComicsInMemoryCache = new ArrayList<Comic>();
	private ArrayList<Comic> onMyDeviceComicsInMemoryCache = new ArrayList<Comic>();
	
	
	/**
	 * Only setAsInit sets this. Loading from the filesystem does not, and emptying the cache does
	 * not reset it.
	 */
	private boolean isInitialized = false;
	
	private Context context;
	
	/**
	 * 
	 * @param context
	 */
	public InMemoryComicsDatabase(Context context) {
		this.completeComicsDatabase = new JsonFilesystemComicsDatabase(context);
		this.context = context;
	}
	
	/**
	 * Load in memory all the comics from "on my device" comics list and "on cloud comcis" list
	 */
	public void loadComicsFromFileSystemIntoMemory() {
		// Replaces both caches with fresh lists from disk. A missing or unreadable file gives an
		// empty list, never null.
		this.onCloudComicsInMemoryCache = this.completeComicsDatabase.loadOnCloudComicList();
		this.onMyDeviceComicsInMemoryCache = this.completeComicsDatabase.loadOnMyDeviceComicList();
	}
	
	/**
	 * Set en el cache en memoria la lista de comics disponibles en el cloud
	 * @param onCloudComicsInMemoryCache
	 */
	public void setOnCloudComicsInMemoryCache(
			ArrayList<Comic> onCloudComicsInMemoryCache) {
		// Keeps the caller's list by reference, so later changes by the caller show up here.
		this.onCloudComicsInMemoryCache = onCloudComicsInMemoryCache;
	}

	/**
	 * Set en el cache en memoria la lista de comics disponibles en el dispositivo
	 * @param onMyDeviceComicsInMemoryCache
	 */
	public void setOnMyDeviceComicsInMemoryCache(
			ArrayList<Comic> onMyDeviceComicsInMemoryCache) {
		this.onMyDeviceComicsInMemoryCache = onMyDeviceComicsInMemoryCache;
	}
	
	/**
	 * Obtiene la lista de comics disponibles en el cloud que se encuentra en la cache en memoria
	 * @return
	 */
	public ArrayList<Comic> getInMemoryOnCloudComics() {
		// Returns the live cached list, not a copy.
		return onCloudComicsInMemoryCache;
	}

	/**
	 * Obtiene la lista de comics disponibles en el dispositivo cacheada en memoria
	 * @return
	 */
	public ArrayList<Comic> getInMemoryOnMyDeviceComics() {
		return onMyDeviceComicsInMemoryCache;
	}
	
	public void setAsInit() {
		isInitialized = true;
	}
	
	public boolean isInit() {
		return isInitialized;
	}
	
	/**
	 * Descarta el contenido de la cache de comics en memoria
	 */
	public void emptyInMemoryCache() {
		// Assigns new lists instead of clearing, so lists handed out earlier keep their contents.
		this.onCloudComicsInMemoryCache = new ArrayList<Comic>();
		this.onMyDeviceComicsInMemoryCache = new ArrayList<Comic>();		
	}
}
