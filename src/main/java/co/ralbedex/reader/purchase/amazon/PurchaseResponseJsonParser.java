/*
 * Turns the purchase JSON text from the store into a PurchaseResponse with Gson, so
 * OpenIabBillingImpl can read the purchase token from it.
 */
package co.ralbedex.reader.purchase.amazon;

import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;

import com.google.gson.Gson;

public class PurchaseResponseJsonParser implements JsonParser<PurchaseResponse>
{

	/** 
	 Parses the purchase JSON returned by the store into a PurchaseResponse.
	 */
	@Override
	public PurchaseResponse parseJson(String jsonResponseObjectString)
			throws Exception
	{
		
		Gson gson = new Gson();
		return gson.fromJson(jsonResponseObjectString, PurchaseResponse.class);
		
	}

}
