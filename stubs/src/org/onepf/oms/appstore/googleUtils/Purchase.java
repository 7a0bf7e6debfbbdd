// Stand-in for OpenIAB's Purchase (not served by any registry): a purchase read from the store's
// purchase JSON (productId, purchaseToken, purchaseState).
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String sku;
    private final String token;
    private final int purchaseState;

    public Purchase(String originalJson) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
        this.purchaseState = o.optInt("purchaseState");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
