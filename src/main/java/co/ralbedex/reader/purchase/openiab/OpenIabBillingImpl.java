/*
 * Runs purchases through OpenIabHelper, whichever app store it is connected to. purchase saves the
 * current ComicPurchase and its arguments in fields and starts the flow. The store's activity
 * result is fed back through onPurchaseResponse into OpenIabHelper, which calls
 * mPurchaseFinishedListener. The listener reads the saved fields, gets the purchase token in the
 * way the connected store needs, and has the StoreActivity register the comic. Failures that are
 * not user cancellations are thrown from the listener. Inventory queries and consumption go
 * straight to the helper.
 */
package co.ralbedex.reader.purchase.openiab;

import android.content.Intent;
import android.util.Log;

import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.purchase.BillingAsync;
import co.ralbedex.reader.purchase.ComicPurchase;
import co.ralbedex.reader.purchase.IBillingLogic;
import co.ralbedex.reader.purchase.InAppBillingUnexpectedResponseCodeException;
import co.ralbedex.reader.purchase.PurchaseType;
import co.ralbedex.reader.purchase.amazon.PurchaseResponse;
import co.ralbedex.reader.purchase.amazon.PurchaseResponseJsonParser;
import co.ralbedex.reader.purchase.google.GoogleBillingImpl;

import com.cylenix.widget.alert.AlertDialogUtils;

import java.util.List;

import org.apache.log4j.Logger;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class OpenIabBillingImpl implements IBillingLogic
{

	/**
	 * Response code treated as a user cancellation when the connected store is "com.amazon.apps".
	 */
	private static int USER_CANCEL_PURCHASE = 1;

	private OpenIabHelper openIabHelper;
	private StoreActivity storeActivity;
	
	/**
	 * Set by purchase and read later by the listener; nothing clears them, so they always hold the
	 * most recent purchase started.
	 */
	private ComicPurchase currentComicPurchase;
	private StoreActivity.PurchaseNotFreeArgs currentPurchaseNotFreeArgs;
	
	public OpenIabBillingImpl(OpenIabHelper openIabHelper, StoreActivity storeActivity)
	{
		this.openIabHelper = openIabHelper;
		this.storeActivity = storeActivity;
	}
	
	/**
	 * use openIabHelper to do purchase
	 */
	@Override
	public void purchase(ComicPurchase comicPurchase, StoreActivity.PurchaseNotFreeArgs purchaseNotFreeArgs) throws Exception
	{
		// Must be stored before the flow starts, because the listener that handles the result
		// reads these fields and not its own arguments.
		this.currentPurchaseNotFreeArgs = purchaseNotFreeArgs;
		this.currentComicPurchase = comicPurchase;
					
    	String buyingCid = comicPurchase.getItemId();
		String productSkuId = comicPurchase.getProductSkuId();
		String buyingUid = comicPurchase.getTokenUserId();
		String itemPayload = BillingAsync.getItemPayload(comicPurchase, buyingCid, productSkuId, buyingUid);
    	// The result does not come back here. It arrives through onPurchaseResponse, and
    	// OpenIabHelper then calls mPurchaseFinishedListener.
    	openIabHelper.launchPurchaseFlow(storeActivity, productSkuId, BillingAsync.CUSTOM_REQUEST_CODE, mPurchaseFinishedListener, itemPayload);
		
	}

	@Override
	public void onPurchaseResponse(StoreActivity activity, ComicPurchase currentPurchase, int requestCode, int resultCode, Intent data, StoreActivity.PurchaseNotFreeArgs currentPurchaseNotFreeArgs)
	{
		//let openiab handle the activity result
		openIabHelper.handleActivityResult(requestCode, resultCode, data);
		// Logs whether the state saved by purchase is still present when the result arrives.
		Log.d(OpenIabBillingImpl.class.getSimpleName(), "currentPurchaseNotFreeArgs is null? " + (null == this.currentPurchaseNotFreeArgs) + " currentComicPurchase is null? " + (null == this.currentComicPurchase));
	}
	

	/**
	 * Completes a purchase once OpenIabHelper reports the result: success with a token registers
	 * the comic, success without one shows an alert, and other failures throw unless the user
	 * cancelled.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
	    @Override
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
	    	String connectedAppstoreName = openIabHelper.getConnectedAppstoreName();
	    	Logger logger ;
	    	// Diagnostic logging only. A null purchase or result fails inside this try and is
	    	// logged as an error, and processing goes on below.
	    	try
	    	{	    		
	            String message = result.getMessage();
	            int response = result.getResponse();
	            String sku = purchase.getSku();
	            int purchaseState = purchase.getPurchaseState();
	            
	            String dMessage = String.format("onIabPurchaseFinished [%s] Received Result => {message: %s; response: %s} for purchase => {sku: %s; purchaseState: %s}",  connectedAppstoreName, message, response, sku, purchaseState); 
	            Log.d(OpenIabBillingImpl.class.getSimpleName(), dMessage);
	            logger = storeActivity.getLogger();
	            if (logger != null)
	            {
	                logger.info(dMessage);
	            }
	    	}
	    	catch (Exception e)
	    	{
	            logger = storeActivity.getLogger();
	            if (logger != null)
	            {
	                logger.error(String.format("Error onIabPurchaseFinished [%s]", connectedAppstoreName), e);
	            }	    		
	    	}
	    	
	        if (result != null && result.isSuccess())
	        {
	            int responseCode = result.getResponse();
	            // The token source depends on the store: parsed JSON for "com.amazon.apps",
	            // Purchase.getToken for Google, and null for any other store.
	            String purchaseToken = getPurchaseTokenBasedOnStoreRunning(purchase, openIabHelper);
	            String purchaseData = purchase.getOriginalJson();
	            
	            // A null or empty token counts as no valid purchase and leads to the alert in the
	            // else branch.
	            if (purchaseToken!= null && !"".equals(purchaseToken)){
	            
		            Log.d(OpenIabBillingImpl.class.getSimpleName(), "onIabPurchaseFinished purchase token OK [" + connectedAppstoreName + "] => {"
		            		+ "responseCode= " + responseCode + "; purchaseData=" + purchaseData + "; purchaseToken=" + purchaseToken + "}");

		            //set the purchase token to the currentPurchase
		            if (OpenIabBillingImpl.this.currentComicPurchase != null && OpenIabBillingImpl.this.currentPurchaseNotFreeArgs != null)
		            {
		            	currentComicPurchase.setPurchaseToken(purchaseToken);
		            	//register the bought comic
		            	storeActivity.onPurchaseComicFree(PurchaseType.NOT_FREE, OpenIabBillingImpl.this.currentComicPurchase, OpenIabBillingImpl.this.currentPurchaseNotFreeArgs.getCurrentFragmentTag(), OpenIabBillingImpl.this.storeActivity, OpenIabBillingImpl.this.currentPurchaseNotFreeArgs.getComic());		            	
		            	
		            }
		            else
		            {
		                Log.e(OpenIabBillingImpl.class.getSimpleName(), "found currentComicPurchase or currentPurchaseNotFreeArgs null!");
		            }	            
	            }
	            else
	            {
	            	// The item id of the saved purchase is used in the log text; it stays empty
	            	// when no purchase is saved.
	            	String sku = "";
	            	if (OpenIabBillingImpl.this.currentComicPurchase != null){
	            		sku = OpenIabBillingImpl.this.currentComicPurchase.getItemId(); 
	            	}
	            	
	                String message = "[onPurchaseFinished] found null or empty purchaseToken in the jsonResponse for the sku: " + sku;
	                Log.w(OpenIabBillingImpl.class.getSimpleName(), message);
	                logger = storeActivity.getLogger();
	                if (logger != null)
	                {
	                    logger.warn(message);
	                }
	
	                String textPositiveButton = storeActivity.getResources().getString(R.string.confirm_string);
	                String title = "";
	                message =  storeActivity.getResources().getString(R.string.on_purchase_finished_no_valid_purchase_token);  
	                String textNegativeButton = null;
	                AlertDialogUtils.createSimpleAlert(storeActivity, title, message, textPositiveButton, textNegativeButton).show();	            	
	            }
	        }	        
	        else
	        {
	            int resultResponse = result.getResponse();
	            // Cancellations end silently; every other failure is logged and thrown.
	            boolean hasUserCanceledPurchase = hasUserCanceledPurchase(connectedAppstoreName, resultResponse);
	            if (!hasUserCanceledPurchase)
	            {
		            String message = result != null ? "onIabPurchaseFinished Failure: " + result.toString() : "onIabPurchaseFinished IabResult result is null";
		            logger = storeActivity.getLogger();
		            
		            // The exception names GetPurchasesResponse and the store's response code.
		            // Throwing it from the listener sends it to whatever invoked the callback.
		            RuntimeException runtimeException = new InAppBillingUnexpectedResponseCodeException(GoogleBillingImpl.GetPurchasesResponse.class, result.getResponse());

		            if (logger != null)
		            {
		                logger.error(message, runtimeException);	                
		            }
		            throw runtimeException;
	            }
	        }
	    }
	};

	/**
	 * The && pairs bind before ||. For example, store "com.amazon.apps" with response 1 gives
	 * true, and Google with IabHelper.IABHELPER_USER_CANCELLED gives true. Amazon with any other
	 * code gives false, as does any other store.
	 */
	private static boolean hasUserCanceledPurchase(String connectedAppstoreName, int resultResponse)
    {
        return "com.amazon.apps".equalsIgnoreCase(connectedAppstoreName) && resultResponse == USER_CANCEL_PURCHASE || 
        							    OpenIabHelper.NAME_GOOGLE.equalsIgnoreCase(connectedAppstoreName) && IabHelper.IABHELPER_USER_CANCELLED == resultResponse;
    }

	/**
	 * Returns null when the store name is null, the store is unsupported, or the Amazon JSON
	 * cannot be parsed. The caller treats all of these like a missing token.
	 */
	private static String getPurchaseTokenBasedOnStoreRunning(Purchase purchase, OpenIabHelper openIabHelper)
	{
        String purchaseToken = null;
        String connectedAppstoreName = openIabHelper.getConnectedAppstoreName();
        if (connectedAppstoreName != null)
        {
            // Amazon is matched ignoring case; the Google branch below needs an exact match.
            if ("com.amazon.apps".equalsIgnoreCase(connectedAppstoreName))
            {
                // For this store the token is read from the purchase's original JSON through
                // PurchaseResponseJsonParser.
                String purchaseData = purchase.getOriginalJson();
                PurchaseResponseJsonParser jsonParser = new PurchaseResponseJsonParser();
                try
                {
                    PurchaseResponse purchaseResponse = jsonParser.parseJson(purchaseData);
                    purchaseToken = purchaseResponse.getPurchaseToken();
                }
                catch (Exception e)
                {
                    // Parse errors are only logged, and the token stays null.
                    Log.e(OpenIabBillingImpl.class.getSimpleName(), "Error parsing json " + PurchaseResponse.class.getSimpleName() + " for store com.amazon.apps. null will be returned.");
                }
            }
            else if (OpenIabHelper.NAME_GOOGLE.equals(connectedAppstoreName))
            {
                // The Google token comes straight from the Purchase object.
                purchaseToken = purchase.getToken();
            }
            else
            {
                Log.e(OpenIabBillingImpl.class.getSimpleName(), "Unsupported app store: " + connectedAppstoreName);
            }
        }
        else
        {
            Log.e(OpenIabBillingImpl.class.getSimpleName(), "null connectedAppstoreName found! Cannot apply app store specific logics");
        }
        return purchaseToken;
	}		
	
	@Override
	public String getStoreProviderName()
	{
		// Reports whichever store OpenIabHelper is connected to at the time, so the value can
		// change between connections.
		return openIabHelper.getConnectedAppstoreName();
	}

	@Override
	public Inventory queryInventory(List<String> items) throws Exception 
	{
		// The true flag asks the helper for details of the listed items along with the owned
		// purchases.
		return openIabHelper.queryInventory(true, items);
	}
	
	 @Override
	 public void consumeProductsAlreadyPurchased(Purchase purchase, ComicPurchase currentPurchase) throws Exception
	 {
		 // Only the given Purchase is used; currentPurchase is not read here.
		 openIabHelper.consume(purchase);		
	 }
		
}
