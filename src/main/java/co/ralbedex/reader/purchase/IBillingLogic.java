package co.ralbedex.reader.purchase;

import android.content.Intent;

import co.ralbedex.reader.StoreActivity;

import java.util.List;

import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * The interface for handling the in-app billing logic
 */
public interface IBillingLogic {
    /**
     * The billing logic name
     *
     * @return Billing logic name string of the implementation
     */
    String getStoreProviderName();

    /**
     * The inventory retrieval for the comics passed in
     *
     * @param skuList comics list string
     *
     * @return the comics inventory object of the store requested in
     */
    Inventory queryInventory(List<String> skuList) throws Exception;

    /**
     * Starts the purchase of the given item
     *
     * @param comicPurchase The item to purchase
     * @param purchaseNotFreeArgs Args to support the purchase not free operation
     */
    void purchase(ComicPurchase comicPurchase, StoreActivity.PurchaseNotFreeArgs purchaseNotFreeArgs) throws Exception;

    /**
     * Consume a stored purchase
     *
     * @param purchaseToConsume The reference to the item
     * @param comicPurchase The associated information in client's perspective
     */
    void consumeProductsAlreadyPurchased(Purchase purchaseToConsume, ComicPurchase comicPurchase) throws Exception;

    /**
     * Handles the response of a purchase request
     *
     * @param activity The calling activity for which the result has returned
     * @param comicPurchase The processed comic purchase
     * @param requestCode The incoming request code of the calling activity
     * @param resultCode The outgoing result code to be sent to the calling activity
     * @param data The data passed to the callback's activity via Intent.
     * @param purchaseNotFreeArgs Arguments to process the not free argument
     */
    void onPurchaseResponse(StoreActivity activity, ComicPurchase comicPurchase, int requestCode, int resultCode, Intent data, StoreActivity.PurchaseNotFreeArgs purchaseNotFreeArgs);
}
