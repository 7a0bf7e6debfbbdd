// Stand-in for OpenIAB's OpenIabHelper (org.onepf:openiab is not served by any registry): a plain
// billing store that lets the app's purchase code run; it is not a store and checks no key.
// It sells nothing: every purchase flow ends as cancelled (not bought), answered at once through
// the activity's onActivityResult as the store's purchase screen would answer. Only a test's own
// call to answerNextPurchaseAsBought makes the next purchase flow end as bought, with that token.
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class OpenIabHelper {
    public static final String NAME_GOOGLE = "com.google.play";

    private static String nextPurchaseToken;

    private final List<Purchase> ownedPurchases = new ArrayList<>();
    private String connectedAppstoreName;
    private int purchaseRequestCode = -1;
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener;

    /**
     * For tests only: the next purchase flow ends as bought with this purchase token.
     */
    public static void answerNextPurchaseAsBought(String purchaseToken) {
        nextPurchaseToken = purchaseToken;
    }

    public OpenIabHelper(Context context, Map<String, String> storeKeys) {
    }

    /**
     * Always reports success at once on the calling thread and names the Google store, where
     * OpenIAB binds to the installed stores and may report failure.
     */
    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        connectedAppstoreName = NAME_GOOGLE;
        listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public String getConnectedAppstoreName() {
        return connectedAppstoreName;
    }

    /**
     * querySkuDetails is ignored, where OpenIAB asks the store for product details only when it is
     * true.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        checkSetup();
        Inventory inventory = new Inventory();
        for (String sku : moreSkus) {
            // The stand-in store lists every product asked for, with no price.
            inventory.addSkuDetails(new SkuDetails(sku, null));
        }
        for (Purchase purchase : ownedPurchases) {
            inventory.addPurchase(purchase);
        }
        return inventory;
    }

    /**
     * Only drops the purchase from this helper's list, so later inventory queries stop showing it;
     * no store is told, and a purchase not in the list is passed over without error.
     */
    public void consume(Purchase purchase) {
        checkSetup();
        ownedPurchases.remove(purchase);
    }

    public void launchPurchaseFlow(final Activity activity, String sku, final int requestCode,
                                   IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetup();
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        final Intent data = new Intent();
        final int resultCode;
        if (nextPurchaseToken != null) {
            try {
                JSONObject purchaseData = new JSONObject().put("productId", sku)
                        .put("purchaseToken", nextPurchaseToken).put("purchaseState", 0)
                        .put("developerPayload", extraData);
                data.putExtra("INAPP_PURCHASE_DATA", purchaseData.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            nextPurchaseToken = null;
            resultCode = Activity.RESULT_OK;
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        IabHelper.OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
        if (resultCode != Activity.RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(IabHelper.IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(purchaseData);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ownedPurchases.add(purchase);
        listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void dispose() {
        connectedAppstoreName = null;
        purchaseListener = null;
    }

    private void checkSetup() {
        if (connectedAppstoreName == null) {
            throw new IllegalStateException("OpenIabHelper is not set up.");
        }
    }
}
