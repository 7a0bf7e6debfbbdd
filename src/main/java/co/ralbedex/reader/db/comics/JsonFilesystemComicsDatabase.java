/*
 * Keeps the on-cloud and on-device comic lists as JSON text in two files. Writes serialize a whole
 * list with Gson and replace the file. Reads parse the file as a JSON array, hand each element to
 * GsonComicParser, and drop entries equal to ones already read. Lookups, membership checks and
 * sizes reload the file on every call, so nothing is held between calls except the file manager
 * and the parsers.
 */
package co.ralbedex.reader.db.comics;

import android.content.Context;
import android.util.Log;

import co.ralbedex.sdk.store.db.CompleteComicsDatabase;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.comic.GsonComicParser;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;

import com.cylenix.io.InternalFileManager;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Ob serán persistidos en formato JSON los comics de la lista "on my device" y los de la lista "on cloud"
 * </p>
 * 
 * 
 * 
 */
public class JsonFilesystemComicsDatabase implements CompleteComicsDatabase {

	/**
	 * Does all file access for both list files.
	 */
	private InternalFileManager internalFileManager;

	// JsonParsers
	private Gson gson = new Gson();
	/**
	 * Parses one comic from the JSON text of a single array element.
	 */
	private JsonParser<Comic> comicJsonParser = new GsonComicParser();

	public JsonFilesystemComicsDatabase(Context context) {
		this.internalFileManager = new InternalFileManager(context);
	}
	
	@Override
	public ArrayList<Comic> loadOnCloudComicList() {
		ArrayList<Comic> onCloudComicList = new ArrayList<Comic>();

		try {
			String jsonSrcString;
			try {			
				JSONArray jsonArray = null;
				jsonSrcString = this.internalFileManager.readFile("on_cloud_comics_db.db");
				// A null or empty file produces no array, so the method returns an empty list.
				if (jsonSrcString != null && !jsonSrcString.equals("")){
					jsonArray = new JSONArray(jsonSrcString);
				}

				if(jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonComicObject = jsonArray.getJSONObject(i);
						if(jsonComicObject != null) {
							/*
							 * ------ Parse Comic
							 */
							String comicJsonSrcString = jsonComicObject.toString();
							Comic comic = this.comicJsonParser.parseJson(comicJsonSrcString);
							// contains relies on Comic.equals, so among entries that compare equal
							// only the first one read is kept; for example, [A, B, A2] with A2
							// equal to A loads as [A, B].
							if(!onCloudComicList.contains(comic)) {
								onCloudComicList.add(comic);
							}
						}
					}
				}
			} catch(FileNotFoundException e) {
				// A list file that was never written is treated as an empty list rather than as an
				// error.
				return onCloudComicList;
			}
		} catch (Exception e) {
			// Any other failure, such as malformed JSON partway through the array, is logged, and
			// the comics parsed before it are still returned.
			Log.e(this.getClass().getSimpleName(), "On loadOnMyDeviceComicList Error", e);
		} 

		return onCloudComicList;
	}

	@Override
	public ArrayList<Comic> loadOnMyDeviceComicList() {
		ArrayList<Comic> onMyDeviceComicList = new ArrayList<Comic>();

		try {
			String jsonSrcString;
			try {			
				JSONArray jsonArray = null;
				jsonSrcString = this.internalFileManager.readFile("on_my_device_comics_db.db");
				if (jsonSrcString != null && !jsonSrcString.equals("")){
					jsonArray = new JSONArray(jsonSrcString);
				}

				if(jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonComicObject = jsonArray.getJSONObject(i);
						if(jsonComicObject != null) {
							/*
							 * ------ Parse Comic
							 */
							String comicJsonSrcString = jsonComicObject.toString();
							Comic comic = this.comicJsonParser.parseJson(comicJsonSrcString);
							if(!onMyDeviceComicList.contains(comic)) {
								onMyDeviceComicList.add(comic);
							}
						}
					}
				}
			} catch(FileNotFoundException e) {
				return onMyDeviceComicList;
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "On loadOnMyDeviceComicList Error", e);
		} 

		return onMyDeviceComicList;
	}	
	
	@Override
	public void persistOnMyDeviceComicList(
			ArrayList<Comic> onMyDeviceComics) throws Exception {
		
		String json = gson.toJson(onMyDeviceComics);
		
		// The old file is deleted before the new one is created, so if createFile throws, no list
		// file remains and the next load returns an empty list.
		boolean existsFile = this.internalFileManager.existsFile("on_my_device_comics_db.db");
		if(existsFile) {
			this.internalFileManager.delete("on_my_device_comics_db.db");
		}
		this.internalFileManager.createFile("on_my_device_comics_db.db", json.getBytes());		
	}

	@Override
	public void persistOnCloudComicList(ArrayList<Comic> onCloudComics)
			throws Exception {
		
		String json = gson.toJson(onCloudComics);
		
		boolean existsFile = this.internalFileManager.existsFile("on_cloud_comics_db.db");
		if(existsFile) {
			this.internalFileManager.delete("on_cloud_comics_db.db");
		}
		this.internalFileManager.createFile("on_cloud_comics_db.db", json.getBytes());
	}

	@Override
	public boolean isOnMyDeviceComic(Comic comic) {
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
			// loadOnMyDeviceComicList returns a list on every path and catches its own errors, so
			// this answers whether an equal comic is in the current file.
			return loadOnMyDeviceComicList.contains(comic);
		} else {
			throw new IllegalStateException("loadOnMyDeviceComicList cannot be null");
		}
	}	

	@Override
	public boolean isOnCloudComic(Comic comic) {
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
		
		ArrayList<Comic> loadOnMyDeviceComicList;
		try {
			loadOnMyDeviceComicList = this.loadOnMyDeviceComicList();
			
			// A probe Comic built from the id is matched through Comic.equals. The stored
			// instance, with all its fields, is returned, or null when nothing matches.
			int indexOf = loadOnMyDeviceComicList.indexOf(new Comic(comicId));
		
			if (indexOf > -1) {
				return loadOnMyDeviceComicList.get(indexOf);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return null;
	}

	@Override
	public Comic getOnCloudComic(long comicId) {
		ArrayList<Comic> loadOnCloudComicList;
		try {
			loadOnCloudComicList = this.loadOnCloudComicList();
			
			// Uses the same probe lookup against the on-cloud list, and any exception from the
			// lookup is rethrown unchecked.
			int indexOf = loadOnCloudComicList.indexOf(new Comic(comicId));
		
			if (indexOf > -1) {
				return loadOnCloudComicList.get(indexOf);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return null;
	}	

	@Override
	public int sizeOnMyDeviceComicList() {
		ArrayList<Comic> loadOnMyDeviceComicList = this.loadOnMyDeviceComicList();
		if (loadOnMyDeviceComicList != null) {
			return loadOnMyDeviceComicList.size();
		}
		// A missing file gives a size of 0, because the load returns an empty list.
		return 0;
	}

	@Override
	public void erase() {
		try {
			// Each delete has its own catch, so a missing on-device file does not stop the
			// on-cloud file from being deleted.
			this.internalFileManager.delete("on_my_device_comics_db.db");
		} catch (FileNotFoundException e) {}
		try {
			this.internalFileManager.delete("on_cloud_comics_db.db");
		} catch (FileNotFoundException e) {}		
	}
}
