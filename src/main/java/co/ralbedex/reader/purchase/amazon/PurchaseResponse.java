package co.ralbedex.reader.purchase.amazon;

import java.io.Serializable;

/**
 * The purchase JSON of an Amazon store purchase, as parsed by {@link PurchaseResponseJsonParser}.
 */
public class PurchaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String purchaseToken;

	/**
	 * @return the purchase token (Amazon's receipt id)
	 */
	public String getPurchaseToken() {
		return purchaseToken;
	}
}
