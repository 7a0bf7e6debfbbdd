/*
 * Stores purchases that are not yet verified as one JSON array in the internal file named by
 * COMIC_PURCHASES_FILENAME. Every operation first reads the whole file through
 * loadComicPurchasesList and changes the list in memory. When something changed, the whole file is
 * rewritten through refreshFileSystemList. Reading uses the org.json classes plus
 * GsonComicPurchaseParser for each element, while writing serializes the list with Gson, so both
 * directions rely on Gson's field mapping of ComicPurchase. Equality of purchases is decided by
 * ComicPurchase.equals through contains and indexOf.
 */
package co.ralbedex.reader.db.purchases;

import android.content.Context;
import android.util.Log;

import co.ralbedex.reader.purchase.ComicPurchase;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;

import com.cylenix.io.InternalFileManager;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local purchases database based on a Json internal filesystem file.
 */
public class JsonFilesystemPurchasesDatabase implements LocalPurchasesDatabase{
	
	/**
	 * Built from the constructor's context; every read, write, delete and existence check on the
	 * purchases file goes through it.
	 */
	private InternalFileManager internalFileManager;
	/**
	 * Used only for writing the list; reading goes through comicPurchaseJsonParser.
	 */
	private Gson gson = new Gson();
    private JsonParser<ComicPurchase> comicPurchaseJsonParser = new GsonComicPurchaseParser();
	
	/**
	 * Default constructor method.
	 * @param context
	 * 				the application context.
	 */
	public JsonFilesystemPurchasesDatabase(Context context) {
		this.internalFileManager = new InternalFileManager(context);
	}

	@Override
	public ArrayList<ComicPurchase> loadComicPurchasesList() {
	    // Returned on every path, so callers never get null. A missing or empty file gives an
	    // empty list, and a parse error gives the purchases read before the failing element.
	    ArrayList<ComicPurchase> comicPurchasesList = new ArrayList<ComicPurchase>();
        try {
            String jsonSrcString;
            try {
                jsonSrcString = internalFileManager.readFile(COMIC_PURCHASES_FILENAME);
            } catch (FileNotFoundException e) {
                // if the file doesn't exist, we return an empty list.
                return comicPurchasesList;
            }
            // An empty file is treated like a missing one, since parsing an empty string as an
            // array would throw.
            if (jsonSrcString != null && !jsonSrcString.equals("")) {
                JSONArray jsonArray = new JSONArray(jsonSrcString);
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonComicPurchaseObject = jsonArray.getJSONObject(i);
                    if(jsonComicPurchaseObject != null) {
                        String comicPurchaseJsonSrcString = jsonComicPurchaseObject.toString();
                        ComicPurchase comicPurchase = comicPurchaseJsonParser.parseJson(comicPurchaseJsonSrcString);
                        // Skips any entry equal to one already read, so a file holding the same
                        // purchase twice loads it once.
                        if (!comicPurchasesList.contains(comicPurchase) ) {
                            comicPurchasesList.add(comicPurchase);
                        }
                    }
                } 
            }
        } catch (Exception e) {
        	// We make log of the error.
        	Log.e(getClass().getSimpleName(), "On loadOnMyDeviceComicList Error", e);
        }
        return comicPurchasesList;
    }	

	@Override
	public void persistPurchase(ComicPurchase comicPurchase) throws IOException {
		ArrayList<ComicPurchase> loadComicPurchasesList = loadComicPurchasesList();
		// When an equal purchase is already stored, the file is not touched at all.
		if(!loadComicPurchasesList.contains(comicPurchase)){
			loadComicPurchasesList.add(comicPurchase);
			refreshFileSystemList(loadComicPurchasesList);
		}
	}

	/**
	 * Writes the passed purchases list into the Json file as
	 * a Json Array list.
	 * @param loadComicPurchasesList
	 * 				the purchases list that will be stored into the 
	 * 				internal file system.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void refreshFileSystemList(ArrayList<ComicPurchase> loadComicPurchasesList) throws FileNotFoundException, IOException {
		// Locks on the class object, so writes from any instance are serialized with each other.
		synchronized (JsonFilesystemPurchasesDatabase.class) {
			String json = gson.toJson(loadComicPurchasesList);
			// Any existing file is deleted before the new one is created, so the file always holds
			// only the latest full array.
			boolean existsFile = internalFileManager.existsFile(COMIC_PURCHASES_FILENAME);
			if(existsFile)
				internalFileManager.delete(COMIC_PURCHASES_FILENAME);
			internalFileManager.createFile(COMIC_PURCHASES_FILENAME, json.getBytes());
			internalFileManager.setReadable(COMIC_PURCHASES_FILENAME);
		}
	}

	@Override
	public boolean existsNotVerifiedPurchases() {
		ArrayList<ComicPurchase> loadComicPurchasesList = loadComicPurchasesList();
		// True as soon as one purchase loads; a missing, empty or unreadable file counts as
		// holding none.
		return (loadComicPurchasesList != null && loadComicPurchasesList.size() > 0);
	}

	@Override
	public boolean removePurchase(ComicPurchase comicPurchased) {
		boolean isRemoved = false;
		ArrayList<ComicPurchase> loadComicPurchasesList = loadComicPurchasesList();
		try {
			// Only the first match is removed, and since loading drops duplicates there is at most
			// one. An exception during the rewrite is swallowed and leaves isRemoved false.
			if(loadComicPurchasesList.contains(comicPurchased)){
				int indexOf = loadComicPurchasesList.indexOf(comicPurchased);
				if(indexOf > -1){
					loadComicPurchasesList.remove(indexOf);
					refreshFileSystemList(loadComicPurchasesList);
					isRemoved = true;
				}
			}
		} catch (Exception e) {}
			
		return isRemoved;
	}

}
