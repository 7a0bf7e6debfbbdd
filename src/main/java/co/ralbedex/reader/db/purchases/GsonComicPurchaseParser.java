/*
 * Maps one JSON object string onto a ComicPurchase by letting Gson fill its fields. A new Gson
 * instance is built on every call.
 */
package co.ralbedex.reader.db.purchases;

import co.ralbedex.reader.purchase.ComicPurchase;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;

import com.google.gson.Gson;

/**
 * Json object parse adaptor class that provides a concrete implementation to 
 * parse a Json Object to a Java ComicPurchase object. This implementation make use of
 * the Java Gson library to transform the Json object to a ComicPurchase object.
 */
public class GsonComicPurchaseParser implements JsonParser<ComicPurchase> {

    @Override
    public ComicPurchase parseJson(String jsonResponseObjectString) throws Exception {
        Gson gson = new Gson();
        // Malformed JSON makes Gson throw, and the caller sees that through the declared
        // Exception.
        return gson.fromJson(jsonResponseObjectString, ComicPurchase.class);
    }

}
