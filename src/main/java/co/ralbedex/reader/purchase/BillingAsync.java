package co.ralbedex.reader.purchase;

import android.os.AsyncTask;
import android.util.Log;

import co.ralbedex.reader.StoreActivity;

import java.util.ArrayList;
import java.util.List;

import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

/**
 * Runs the purchase steps on a background thread: query the SKU, consume any existing purchase of
 * it, then start the purchase; the result reaches StoreActivity on the UI thread.
 */
public class BillingAsync extends AsyncTask<ComicPurchase, String, BillingAsyncResult> {
    public static final String TAG = "Billing";

    public static final int CUSTOM_REQUEST_CODE = 1001;
    private StoreActivity storeActivity;
    private IBillingLogic billingLogic;
    private StoreActivity.PurchaseNotFreeArgs purchaseNotFreeArgs;

    /**
     * Constructor of BillingAsync
     *
     * @param storeActivity The StoreActivity notified with the result of the purchase request
     * @param billingLogic The IBillingLogic implementation to support the operation
     * @param purchaseNotFreeArgs The args to support the purchase not free operation
     */
    public BillingAsync(StoreActivity storeActivity, IBillingLogic billingLogic,
                        StoreActivity.PurchaseNotFreeArgs purchaseNotFreeArgs) {
        // storeActivity is kept until onPostExecute, which calls back into it.
        super();

        this.billingLogic = billingLogic;
        this.storeActivity = storeActivity;
        this.purchaseNotFreeArgs = purchaseNotFreeArgs;
    }


    /**
     * Just a method placeholder to mark as "onPreExecute"
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    /**
     * The real thing is happening in background thread.
     *
     * @param itemToBuy The ComicPurchase's parcels with the item to buy
     *
     * @return BillingAsyncResult reference with the result of the request
     */
    @Override
    protected BillingAsyncResult doInBackground(ComicPurchase... itemToBuy) {
        BillingAsyncResult billingAsyncResult = new BillingAsyncResult();

        // Only the first ComicPurchase is used; others are ignored.
        if (itemToBuy != null && itemToBuy[0] != null) {
            ComicPurchase comicPurchase = itemToBuy[0];

            // Set before the first log call, because logcatD reads the SKU from it.
            billingAsyncResult.setComicPurchase(comicPurchase);

            try {
                String storeProviderName = billingLogic.getStoreProviderName();

                billingAsyncResult.setAppStoreProviderName(storeProviderName);

                // Each stage is set before its step, so after a failure it names the step that
                // threw.
                billingAsyncResult.setWorkflowStage(BillingAsyncResult.WorkflowStage.GetPurchasedProducts);
                logcatD(billingAsyncResult);

                // Get all the Inventory of the single installation
                ArrayList<String> skuList = new ArrayList<>();

                String productSkuId = comicPurchase.getProductSkuId();
                skuList.add(productSkuId);

                // Only this one SKU is queried, so the inventory holds at most its details and
                // purchases.
                Inventory inventory = billingLogic.queryInventory(skuList);

                SkuDetails skuDetails = inventory.getSkuDetails(productSkuId);
                String realPrice = skuDetails.getPrice();
                // The store's formatted price string replaces nothing; viewedPrice keeps the price
                // the user saw, paidPrice gets this one.
                comicPurchase.setPaidPrice(realPrice);

                Purchase productAlreadyPurchased = getProductAlreadyPurchased(inventory, comicPurchase);

                if (productAlreadyPurchased != null) {
                    // Consume the just found Purchase before starting a new purchase of the same sku item
                    billingAsyncResult.setWorkflowStage(BillingAsyncResult.WorkflowStage.ConsumeAlreadyPurchasedProducts);
                    logcatD(billingAsyncResult);
                    // Play billing will not sell an in-app item again while an earlier purchase of
                    // it is still owned, so it is consumed first.
                    billingLogic.consumeProductsAlreadyPurchased(productAlreadyPurchased, comicPurchase);
                }

                billingAsyncResult.setWorkflowStage(BillingAsyncResult.WorkflowStage.StartingPurchase);
                logcatD(billingAsyncResult);

                billingLogic.purchase(comicPurchase, purchaseNotFreeArgs);

                // Reached only when every step above returned without throwing; onPostExecute
                // relies on this.
                billingAsyncResult.setWorkflowStage(BillingAsyncResult.WorkflowStage.PurchaseCalledCorrectly);

                logcatD(billingAsyncResult);

            } catch (Exception e) {
                // Any exception is kept on the result instead of propagating, so it is delivered
                // to StoreActivity on the UI thread.
                billingAsyncResult.setException(e);

                logcatE(billingAsyncResult, e);
            }
        } else {
            Log.e(getClass().getSimpleName(), "Found a null argument itemToBuy!");
            // A null result makes onPostExecute do nothing, so StoreActivity gets no callback at
            // all.
            billingAsyncResult = null;
        }

        return billingAsyncResult;
    }

    /*
        Looks in the inventory for a purchase of the same sku as the comic to buy,
        so that it can be consumed before purchasing it again.

        @param returnedInventory The inventory with the downloaded product info
        @param comicPurchase The ComicPurchase to have reference of the item if already purchased

        @return The Purchase item reference if found and already purchased, null otherwise
     */
    private static Purchase getProductAlreadyPurchased(Inventory returnedInventory, ComicPurchase comicPurchase) {
        // Returns the first non-null purchase whose SKU equals the comic's; a null inventory or
        // empty purchase list gives null. comicPurchase's SKU must be non-null.
        Purchase purchase = null;

        if (returnedInventory != null) {
            List<Purchase> allPurchases = returnedInventory.getAllPurchases();

            if(allPurchases != null && allPurchases.size() > 0) {

                for (Purchase pur : allPurchases) {

                    if (pur != null) {
                        String sku = pur.getSku();
                        if (comicPurchase.getProductSkuId().equals(sku)) {
                            purchase = pur;
                            break; // Let's take the first we found
                        }
                    }
                }
            }
        }
        return purchase;
    }

    /**
     * Just a logger method
     *
     * @param billingAsyncResult The reference with the data to log on logcat
     * @param e The exception to log
     */
    private void logcatE(BillingAsyncResult billingAsyncResult, Exception e) {
        // If getStoreProviderName itself threw, the stage is still Begin and the provider prints
        // as null.
        String format = "[" + IBillingLogic.class.getSimpleName() + ":%1$s:%2$s]";
        String message = String.format(format, billingAsyncResult.getWorkflowStage().toString(),
                billingAsyncResult.getAppStoreProviderName());
        Log.e(TAG, message, e);
    }


    /**
     * Just a logger method
     *
     * @param billingAsyncResult The reference with the data to log on logcat
     */
    private void logcatD(BillingAsyncResult billingAsyncResult) {
        ComicPurchase comicPurchase = billingAsyncResult.getComicPurchase();
        String sku = comicPurchase.getProductSkuId();
        // Example output: "[IBillingLogic:StartingPurchase:myStore -> sku:abc]".
        String format = "[" + IBillingLogic.class.getSimpleName() + ":%1$s:%2$s -> sku:%3$s]";
        String message = String.format(format, billingAsyncResult.getWorkflowStage().toString(),
                billingAsyncResult.getAppStoreProviderName(), sku);
        Log.d(TAG, message);
    }

    /**
     * Just a logger method
     *
     * @param strings String to be logged
     */
    @Override
    protected void onProgressUpdate(String... strings) {
        // Only the first string passed is logged.
        Log.i(getClass().getSimpleName(), strings[0]);
    }

    /**
     * Called at the end of {@link #doInBackground(ComicPurchase...) }.
     *
     * If the BillingAsyncResult is not null, the StoreActivity is notified either of the
     * exception raised or of the purchase flow being started correctly.
     *
     * @param billingAsyncResult The BillingResult reference as result of the doInBackground parallel execution
     */
    @Override
    protected void onPostExecute(BillingAsyncResult billingAsyncResult) {
        // No callback is made for a null result.
        if (billingAsyncResult != null) {
            if (billingAsyncResult.getException() != null) {
                // Something goes wrong with google bilings!
                Exception ex = billingAsyncResult.getException();

                storeActivity.onBillingException(billingAsyncResult, ex);

            } else {

                // Without an exception, doInBackground always ends at PurchaseCalledCorrectly;
                // this only trips if the stage sequence there changes.
                if (!BillingAsyncResult.WorkflowStage.PurchaseCalledCorrectly.equals(billingAsyncResult.getWorkflowStage())) {
                    String message = "Reached " + BillingAsyncResult.WorkflowStage.class.getSimpleName() +
                            " " + billingAsyncResult.getWorkflowStage().toString() + " with no exception but not completed to the " +
                            BillingAsyncResult.WorkflowStage.PurchaseCalledCorrectly + " with no expected reason";
                    throw new AssertionError(message);
                }

                // The purchase flow has started; its result arrives later in the purchase response.

                storeActivity.onPurchaseCalledCorrectly(billingAsyncResult);
            }
        }
    }

    /**
     * Format the information for having the payload of the item purchase.
     *
     * @param comicPurchase The comic purchase appended as price
     * @param buyingCid The comic id being bought
     * @param productSkuId The sku product id being bought
     * @param buyingUid The user id identification as String
     *
     * @return Payload value as String
     */
    public static String getItemPayload(ComicPurchase comicPurchase, String buyingCid, String productSkuId, String buyingUid) {
        return "bid=" + productSkuId + "&cid=" + buyingCid + "uid=" + buyingUid + "price=" + comicPurchase;
    }
}
