package co.ralbedex.reader.purchase.verify;

import co.ralbedex.reader.purchase.ComicPurchase;

public interface VerifyPurchaseLogic {
	
	/**
	 * Value of the response's "status" field that marks a purchase as verified.
	 */
	public static final String RESULT_OK = "0";
	
	public void verifyPurchase(VerifyPurchaseResult verifyPurchaseResult, ComicPurchase comicPurchased);
}
