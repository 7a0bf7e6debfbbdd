/*
 * Handles the activity result of a Google buy intent launched with
 * BillingAsync.CUSTOM_REQUEST_CODE. On success it reads productId and purchaseToken from the
 * returned purchase JSON and stores the token on the current ComicPurchase. It then tracks an
 * analytics event and has the StoreActivity register the comic as a paid purchase. A cancellation
 * is only logged. Any other result code shows an alert.
 */
package co.ralbedex.reader.purchase.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.RalbedexApplication;
import co.ralbedex.reader.purchase.BillingAsync;
import co.ralbedex.reader.purchase.ComicPurchase;
import co.ralbedex.reader.purchase.PurchaseType;

import com.cylenix.widget.alert.AlertDialogUtils;

import org.json.JSONObject;

public class InAppBillingResponseProcessor
{
	public static void processResponse(StoreActivity activity, ComicPurchase currentPurchase, int requestCode, int resultCode, Intent data, StoreActivity.PurchaseNotFreeArgs currentPurchaseNotFreeArgs) 
	{
	    // Results with any other request code are ignored, so only the flow started with this code
	    // is processed.
	    if (requestCode == BillingAsync.CUSTOM_REQUEST_CODE) 
	    {
	        // An absent response code reads as 0. This value is only logged; the branch below is
	        // chosen by resultCode.
	        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
	        Log.d(InAppBillingResponseProcessor.class.getSimpleName(), "[BUY_INTENT_RESPONSE] => {responseCode= " + responseCode + "; purchaseData=" + purchaseData + "; dataSignature=" + dataSignature + "}");
	        
	        if (resultCode == Activity.RESULT_OK) 
	        {
	        	try
	        	{
	                // Missing or malformed purchase data throws here. The catch below only logs
	                // it, and nothing is registered.
	                JSONObject jo = new JSONObject(purchaseData);
	                // Both keys are needed; if either is missing the purchase is only logged and
	                // not registered.
	                if (jo.has("purchaseToken") && jo.has("productId")){	                	
		                String sku = jo.getString("productId");
		                String purchaseToken  = jo.getString("purchaseToken");
		        	    Log.i(InAppBillingResponseProcessor.class.getSimpleName(), "[BUY_INTENT_RESPONSE:RESULT_OK] => {sku= " + sku + "; purchaseToken=" + purchaseToken + "}");		        	    
		                // The token is set before registration so that onPurchaseComicFree
		                // receives a purchase that carries it.
		                currentPurchase.setPurchaseToken(purchaseToken);
		                
		                //send analitycs event
		                RalbedexApplication.trackAnalitycsEvent(activity, ConstantsStore.analitycs.actions.NOT_FREE_COMIC_BUY_PURCHASED, currentPurchase.getProductSkuId());
		                		                
			            //register the bought comic
		                activity.onPurchaseComicFree(PurchaseType.NOT_FREE, currentPurchase, currentPurchaseNotFreeArgs.getCurrentFragmentTag(), activity, currentPurchaseNotFreeArgs.getComic());
	                	
	                }else{
	                	Log.w(InAppBillingResponseProcessor.class.getSimpleName(), "WARNING [BUY_INTENT_RESPONSE] found null purchaseToken and productId in the jsonResponse");
	                }
	            }
	            catch (Exception e) 
	            {            
	                Log.e(InAppBillingResponseProcessor.class.getSimpleName(), "Error [BUY_INTENT_RESPONSE]", e);
	            }
	           
	        }
	        else if (resultCode == Activity.RESULT_CANCELED)
	        { 
	        	//user cancelled the operation
	        	Log.i(InAppBillingResponseProcessor.class.getSimpleName(), "[BUY_INTENT_RESPONSE:RESULT_CANCELED]");
	        }
	        else
	        { 
	        	//response is unexpected, log an error and show an AlertDialog
	            Log.w(InAppBillingResponseProcessor.class.getSimpleName(), "WARNING [BUY_INTENT_RESPONSE] Unexpected resultCode " + resultCode);
	            // The alert has an empty title, a fixed message and only a confirm button, because
	            // the negative text is null.
	            String title = "";
	            String message = "[BUY_INTENT_RESPONSE] Unexpected resultCode";
	            String textPositiveButton = activity.getResources().getString(R.string.confirm_string);
	            String textNegativeButton = null;
	            
	            AlertDialogUtils.createSimpleAlert(activity, title, message, textPositiveButton, textNegativeButton).show();
	        }
	    }
		
	}
	
}
