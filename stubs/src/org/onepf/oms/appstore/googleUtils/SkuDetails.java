// Stand-in for OpenIAB's SkuDetails (not served by any registry): the store's data of one product.
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
