/*
 * Mutable holder for one verification attempt: the purchase, whether the server confirmed it, and
 * any exception raised. The verify logic fills it on a background thread and onPostExecute reads
 * it.
 */
package co.ralbedex.reader.purchase.verify;

import co.ralbedex.reader.purchase.ComicPurchase;

import java.io.Serializable;

public class VerifyPurchaseResult implements Serializable{

	private static final long serialVersionUID = -6064308255948448633L;
	/**
	 * Defaults to false and is set only after a parsed response, so it stays false whenever an
	 * exception was stored.
	 */
	private boolean verifiedFromServer;
	private Exception exception;
	private ComicPurchase comicPurchased;

	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	public void setComicPurchased(ComicPurchase comicPurchased) {
		this.comicPurchased = comicPurchased;
	}
	public ComicPurchase getComicPurchased() {
		return comicPurchased;
	}

	public Exception getException() {
		return exception;
	}

	public void setVerifiedFromServer(boolean verifiedFromServer) {
		this.verifiedFromServer = verifiedFromServer;
	}
	
	public boolean isVerifiedFromServer() {
		return verifiedFromServer;
	}

	@Override
	public String toString() {
		// The exception is left out of this text.
		return "{verifiedFromServer="+ verifiedFromServer + "; comicPurchased=" + comicPurchased+"}";
	}
}
