/*
 * Runs the purchase verification for one purchase on a background thread and reports to the
 * StoreActivity on the UI thread. It picks one of three callbacks: exception, completed or failed.
 */
package co.ralbedex.reader.purchase.verify;

import android.os.AsyncTask;
import android.util.Log;

import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.purchase.ComicPurchase;

@Deprecated
public class VerifyPurchaseAsyncTask extends AsyncTask<ComicPurchase, String, VerifyPurchaseResult> {
	
	private StoreActivity storeActivity;
	private VerifyPurchaseLogic verifyPurchaseLogic;

	public VerifyPurchaseAsyncTask(StoreActivity storeActivity) {
		this.storeActivity = storeActivity;
		verifyPurchaseLogic = new PhpCakeVerifyPurchaseLogic();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected VerifyPurchaseResult doInBackground(ComicPurchase... itemsPurchased) {
		VerifyPurchaseResult verifyPurchaseResult = new VerifyPurchaseResult();
		// Only the first argument is verified and any further purchases are ignored. Without a
		// usable purchase, the result is returned with no exception and a false flag, which lands
		// in onPurchaseVerificationFailed.
		if(itemsPurchased != null && itemsPurchased[0] != null){
			ComicPurchase comicPurchased = itemsPurchased[0];
			verifyPurchaseLogic.verifyPurchase(verifyPurchaseResult, comicPurchased);
		}else{
			Log.e(getClass().getSimpleName(), "Found null arg itemsPurchased in the execute method");
		}
		return verifyPurchaseResult;
	}

	@Override
	protected void onProgressUpdate(String... values) { }

	@Override
	protected void onPostExecute(VerifyPurchaseResult verifyPurchaseResult) {
		boolean verifiedFromServer = verifyPurchaseResult.isVerifiedFromServer();
		Exception exception = verifyPurchaseResult.getException();
		// An exception takes precedence over the verified flag, which is always false in that
		// case.
		if(exception != null){
			storeActivity.onPurchaseVerificationException(verifyPurchaseResult, exception);
		}else{
			if(verifiedFromServer){
				storeActivity.onPurchaseVerificationCompleted(verifyPurchaseResult);
			}else{
				storeActivity.onPurchaseVerificationFailed(verifyPurchaseResult);
			}
		}
	}
}
