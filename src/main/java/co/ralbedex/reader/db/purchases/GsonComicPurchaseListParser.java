/*
 * Turns a JSON array string into a list of ComicPurchase objects, keeping the array order. Each
 * element is turned back into text and handed to a GsonComicPurchaseParser, which builds the
 * object.
 */
package co.ralbedex.reader.db.purchases;

import co.ralbedex.reader.purchase.ComicPurchase;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json parse adaptor class that provides a concrete implementation to 
 * parse a Json Array to a list of Java ComicPurchase objects. Each element is transformed
 * to a ComicPurchase object by a {@link GsonComicPurchaseParser}.
 */
public class GsonComicPurchaseListParser implements JsonParser<ArrayList<ComicPurchase>> {
    
    @Override
    public ArrayList<ComicPurchase> parseJson(String jsonResponseObjectString) throws Exception {
        ArrayList<ComicPurchase> comicPurchases = new ArrayList<ComicPurchase>();
        JsonParser<ComicPurchase> jsonComicPurchaseParser = new GsonComicPurchaseParser();
        // The input must be a JSON array, and "[]" gives an empty list. A malformed string or an
        // element that is not an object makes the JSON calls throw out of parseJson, so no partial
        // list is ever returned.
        JSONArray jsonArray = new JSONArray(jsonResponseObjectString);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonComicPurchaseObject = jsonArray.getJSONObject(i);
            // Duplicate elements are kept here, unlike in
            // JsonFilesystemPurchasesDatabase.loadComicPurchasesList, which skips equal purchases.
            ComicPurchase parsedComicPurchase = jsonComicPurchaseParser.parseJson(jsonComicPurchaseObject.toString());
            comicPurchases.add(parsedComicPurchase);
        }
        return comicPurchases;
    }

}
