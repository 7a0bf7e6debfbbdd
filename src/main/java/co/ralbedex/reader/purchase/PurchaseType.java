package co.ralbedex.reader.purchase;

/**
 * The type of comic-purchase, FREE or NOT_FREE
 */
public enum PurchaseType {
    /**
     * Every comic purchase is exactly one of these two kinds.
     */
    FREE, NOT_FREE
}
