/*
 * Runs a purchase directly against the Google in-app billing service. purchase asks the service
 * for a buy intent and launches it on the StoreActivity with BillingAsync.CUSTOM_REQUEST_CODE. The
 * activity result is later passed to onPurchaseResponse, which hands it to
 * InAppBillingResponseProcessor. The nested enums hold the response codes the billing methods are
 * checked against. Inventory queries and consumption are not supported here.
 */
package co.ralbedex.reader.purchase.google;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.purchase.BillingAsync;
import co.ralbedex.reader.purchase.ComicPurchase;
import co.ralbedex.reader.purchase.IBillingLogic;
import co.ralbedex.reader.purchase.InAppBillingUnexpectedResponseCodeException;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * implement logic according to InApp Billing v3.0 specifications
 */
public class GoogleBillingImpl implements IBillingLogic
{

	/**
	 * static test SKU used to test google in-app billing
	 */
	public static final String GOOGLE_TEST_SKU = "android.test.purchased";

	/**
	 * in-app billing API version used with getBuyIntent
	 */
	public static final int IN_APP_PURCHASE_VERSION = 3;

	/**
	 * Billing service used to request buy intents; supplied by the caller, which owns its
	 * connection.
	 */
	private IInAppBillingService iInAppBillingService;
	
	/**
	 * Supplies the package name for getBuyIntent and receives the activity result of the launched
	 * purchase.
	 */
	private StoreActivity storeActivity;
	
	public GoogleBillingImpl(IInAppBillingService iInAppBillingService, StoreActivity storeActivity)
	{
		this.iInAppBillingService = iInAppBillingService;
		this.storeActivity = storeActivity;
	}
	
	/**
	 * @throws Exception 
	 */
	@Override
	public void purchase(ComicPurchase comicPurchase, StoreActivity.PurchaseNotFreeArgs purchaseNotFreeArgs) throws Exception 
	{
		String buyingCid = comicPurchase.getItemId();
		String productSkuId = comicPurchase.getProductSkuId();
		String buyingUid = comicPurchase.getTokenUserId();
		Log.d(getClass().getSimpleName(), "[START:purchase] => {comicPurchase=" + comicPurchase.toString() + "}");
		
		// The payload is built from the item id, SKU and user token. It travels with the buy
		// request so it can come back with the purchase data.
		String payload = BillingAsync.getItemPayload(comicPurchase, buyingCid, productSkuId, buyingUid);
		
		//call getBuyIntent to get a bundle with the buy intent and the response code
		final Bundle bundle = iInAppBillingService.getBuyIntent(IN_APP_PURCHASE_VERSION, storeActivity.getPackageName(), productSkuId, InAppItemsType.ONE_TIME_PURCHASES, payload);
		// The service returns the pending intent and the status under these bundle keys.
		// Bundle.getInt returns 0 when the key is absent, and 0 is RESULT_OK, so a bundle with no
		// code passes the check below.
		final PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
		int responseCode = bundle.getInt("RESPONSE_CODE");

						
		// A missing intent is only logged here; the response code check below decides whether to
		// throw.
		if (pendingIntent==null) {
			Log.w(getClass().getSimpleName(), "WARNING [PRODUCT_ALREADY_PURCHASED:purchase] => {comicPurchase=" + comicPurchase.toString() + "}");
		}
			
		// Any code other than 0 stops the purchase with an exception that records the method class
		// and the code received.
		if (GetBuyIntentResponse.RESULT_OK.getResponseCode()!= responseCode) 
		{
			Log.w(getClass().getSimpleName(), "WARNING [GET_BUY_INTENT:purchase] GetBuyIntentResponse.responseCode != 0 (received_value=" + responseCode + ")");
			throw new InAppBillingUnexpectedResponseCodeException(GetBuyIntentResponse.class, responseCode);
		}
		try 
		{
			final IntentSender intentSender = pendingIntent.getIntentSender();
			// The request code tags the result so InAppBillingResponseProcessor can recognise it;
			// the empty Intent and zero flags add nothing to the launch.
			storeActivity.startIntentSenderForResult(intentSender, BillingAsync.CUSTOM_REQUEST_CODE, new Intent(), 0, 0, 0);
		} 
		catch (IntentSender.SendIntentException e) 
		{
			Log.e(getClass().getSimpleName(), "Error OnPurchase", e);
			// Rethrown after logging, so the caller of purchase still sees the failure.
			throw e;
		}
		
	}

	@Override
	public void onPurchaseResponse(StoreActivity activity, ComicPurchase currentPurchase, int requestCode, int resultCode, Intent data, StoreActivity.PurchaseNotFreeArgs currentPurchaseNotFreeArgs) 
	{
		// All parsing and registration of the result happens in the processor; this class keeps no
		// purchase state between the two calls.
		InAppBillingResponseProcessor.processResponse(activity, currentPurchase, requestCode, resultCode, data, currentPurchaseNotFreeArgs);
	}

	/**
	 * @see IBillingLogic#getStoreProviderName()
	 */
	@Override
	public String getStoreProviderName()
	{
		// The provider name is fixed to Google because this class only talks to the Google
		// service.
		return OpenIabHelper.NAME_GOOGLE;
		
	}

	@Override
	public Inventory queryInventory(List<String> items) throws Exception 
	{
		 // Callers get UnsupportedOperationException for this provider.
		 throw new UnsupportedOperationException();
	}

	@Override
	public void consumeProductsAlreadyPurchased(Purchase purchase, ComicPurchase currentPurchase) throws Exception 
	{
		throw new UnsupportedOperationException();
		 
	}

	/**
	 * Holds the item type string passed to getBuyIntent; "inapp" marks a one-time product.
	 */
	static final class InAppItemsType
	{
		private static final String ONE_TIME_PURCHASES = "inapp";
	}

	  /**
	   * Marker type shared by the response enums, so each billing method's codes form their own
	   * type.
	   */
	  public static interface InAppBillingMethod
	  {
	  }

  /**
   * Response codes of getBuyIntent; only RESULT_OK (0) is defined, and purchase compares against
   * it.
   */
  public static enum GetBuyIntentResponse
	implements InAppBillingMethod
{
  //TODO add all the codes from then official doc!!!
  RESULT_OK(0);

  int responseCode;

  private GetBuyIntentResponse(int responseCode) { this.responseCode = responseCode; }

  public int getResponseCode()
  {
    return this.responseCode;
  }
}

/**
 * Response codes of getPurchases. OpenIabBillingImpl names this class when it reports a failed
 * purchase.
 */
public  static enum GetPurchasesResponse
	implements InAppBillingMethod
{
  RESULT_OK(0);

  int responseCode;

  private GetPurchasesResponse(int responseCode) { this.responseCode = responseCode; }

  public int getResponseCode()
  {
    return this.responseCode;
  }
}

/**
 * Response codes of getSkuDetails; only RESULT_OK (0) is defined.
 */
public  static enum GetSkuDetailsResponse
	implements InAppBillingMethod
{
  //TODO add all the codes from then official doc!!!
  RESULT_OK(0); 

  int responseCode;

  private GetSkuDetailsResponse(int responseCode) { this.responseCode = responseCode; }

  public int getResponseCode()
  {
    return this.responseCode;
  }
}

/**
 * Response codes of consumePurchase; only RESULT_OK (0) is defined.
 */
public  static enum ConsumePurchaseResponse
	implements InAppBillingMethod
{
  //TODO add all the codes from then official doc!!!
  RESULT_OK(0);

  int responseCode;

  private ConsumePurchaseResponse(int responseCode) { this.responseCode = responseCode; }

  public int getResponseCode()
  {
    return this.responseCode;
  }
}
}
