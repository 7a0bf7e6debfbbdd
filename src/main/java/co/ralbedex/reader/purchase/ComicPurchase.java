package co.ralbedex.reader.purchase;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Comodity Java-Bean to contain the item-purchase fields,
 * being able to serialize-encode in a stable way.
 */
public class ComicPurchase  implements Serializable {

    /**
     * Keep this value unchanged while earlier serialized instances must still be readable.
     */
    private static final long serialVersionUID = 2952525380437182541L;

    /**
     * The name of the JSON fields of the fields of this stable class
     */
    public static final class JsonFields {
        public static final String ITEM_ID = "itemId";
        public static final String TOKEN_USER_ID = "tokenUserId";
        public static final String PRODUCT_SKU_ID = "productSkuId";
        public static final String PURCHASE_TOKEN = "purchaseToken";
        public static final String VIEWED_PRICE = "viewedPrice";
        public static final String PAID_PRICE = "paidPrice";
    }

    @SerializedName(JsonFields.ITEM_ID)
    private String itemId;

    @SerializedName(JsonFields.TOKEN_USER_ID)
    private String tokenUserId;

    @SerializedName(JsonFields.PRODUCT_SKU_ID)
    private String productSkuId;

    @SerializedName(JsonFields.PURCHASE_TOKEN)
    private String purchaseToken;

    @SerializedName(JsonFields.VIEWED_PRICE)
    private Double viewedPrice;

    @SerializedName(JsonFields.PAID_PRICE)
    private String paidPrice;
    /**
     * Public constructor of the class
     *
     * @param itemId cid comic identification
     * @param productSkuId The sku product_id identification
     * @param viewedPrice The price displayed to user at moment of the detail visualization
     * @param ralbedexTokenUserId when exists can be set
     *                      else it has to be synced and set later on
     */
    public ComicPurchase(String itemId, String productSkuId, Double viewedPrice, String ralbedexTokenUserId) {
        // purchaseToken and paidPrice start null and are filled in later in the purchase flow.
        super();
        this.itemId = itemId;
        this.productSkuId = productSkuId;
        this.tokenUserId = ralbedexTokenUserId;
        this.viewedPrice = viewedPrice;
    }

    /**
     * @return the comic item id identification
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * @return the comic item product id (sku)
     */
    public String getProductSkuId() {
        return productSkuId;
    }

    /**
     * @return the tokenUserId identification with which an item is purchased
     */
    public String getTokenUserId() {
        return tokenUserId;
    }

    /**
     * @return a formatted String of the fields of this class
     */
    @Override
    public String toString() {
        // Prices and purchase token are left out of this text.
        String format = "{comicId=%s; productSkuId=%s; userId=%s}";
        return String.format(format, itemId, productSkuId, tokenUserId);
    }

    /**
     * POJO SETTER of {@link #purchaseToken}
     *
     * @param purchaseToken The setter purchase token
     */
    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /**
     * POJO GETTER of {@link #purchaseToken}
     *
     * @return purchaseToken
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * POJO GETTER of {@link #viewedPrice}
     *
     * @return viewedPrice
     */
    public Double getViewedPrice() {
        return viewedPrice;
    }

    /**
     * POJO SETTER of {@link #paidPrice}
     *
     * @param paidPrice The setter paidPrice
     */
    public void setPaidPrice(String paidPrice) {
        this.paidPrice = paidPrice;
    }

    /**
     * POJO GETTER of {@link #paidPrice}
     *
     * @return paidPrice
     */
    public String getPaidPrice() {
        return paidPrice;
    }

    /**
     * POJO SETTER of {@link #itemId}
     *
     * @param itemId The setter itemId
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * POJO SETTER of {@link #productSkuId}
     *
     * @param productSkuId The setter productSkuId
     */
    public void setProductSkuId(String productSkuId) {
        this.productSkuId = productSkuId;
    }

    /**
     * POJO SETTER of {@link #tokenUserId}
     *
     * @param tokenUserId The setter tokenUserId
     */
    public void setTokenUserId(String tokenUserId) {
        this.tokenUserId = tokenUserId;
    }

    /**
     * POJO SETTER of {@link #viewedPrice}
     *
     * @param viewedPrice The setter viewedPrice
     */
    public void setViewedPrice(Double viewedPrice) {
        this.viewedPrice = viewedPrice;
    }

    /**
     * This comparison is by {@link #purchaseToken} value.
     * A null or empty token never equals another purchase, only itself.
     *
     * @param o The ComicPurchase to compare against this object
     *
     * @return the general comparator
     */
    @Override
    public boolean equals(Object o) {
        boolean res = false;

        // A purchase equals itself.
        if (o == this) {
            res = true;
        } else if (o instanceof ComicPurchase) {
            ComicPurchase oT = (ComicPurchase) o;

            // Equality rests on the purchase token alone; item id, SKU, user and prices are not
            // compared.
            if (                this.getPurchaseToken() != null &&
                    !this.getPurchaseToken().equals("") &&
                    this.getPurchaseToken().equals(oT.getPurchaseToken())) {
                res = true;
            }
        }

        return res;
    }

    /**
     * Follows {@link #equals(Object)}: the token's hash, or 0 without a token.
     */
    @Override
    public int hashCode() {
        return this.getPurchaseToken() != null ? this.getPurchaseToken().hashCode() : 0;
    }
}
