/*
 * Re-verifies one stored purchase in the background. When the server confirms it, the purchase is
 * removed from the local JSON filesystem purchases database. On a failed verification or an
 * exception the task only logs, so the stored purchase remains for a later attempt. The flow
 * matches VerifyPurchaseAsyncTask, but the outcome is handled here instead of in an activity.
 */
package co.ralbedex.reader.purchase.verify;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import co.ralbedex.reader.db.purchases.JsonFilesystemPurchasesDatabase;
import co.ralbedex.reader.db.purchases.LocalPurchasesDatabase;
import co.ralbedex.reader.purchase.ComicPurchase;

public class VerifyPurchaseLostItemAsyncTask extends AsyncTask<ComicPurchase, String, VerifyPurchaseResult> {
	
	private VerifyPurchaseLogic verifyPurchaseLogic;
	private LocalPurchasesDatabase localPurchasesDatabase;

	public VerifyPurchaseLostItemAsyncTask(Context context) {
		verifyPurchaseLogic = new PhpCakeVerifyPurchaseLogic();
		localPurchasesDatabase = new JsonFilesystemPurchasesDatabase(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected VerifyPurchaseResult doInBackground(ComicPurchase... itemsPurchased) {
		VerifyPurchaseResult verifyPurchaseResult = new VerifyPurchaseResult();
		// Only the first argument is verified. Without a usable purchase, the result carries no
		// exception and a false flag, which ends in onPurchaseVerificationFailed.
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
		// An exception is checked before the flag, because the flag is always false when an
		// exception was stored.
		if(exception != null){
			onPurchaseVerificationExceptionOccurred(exception);
		}else{
			if(verifiedFromServer){
				onPurchaseVerificationCompleted(verifyPurchaseResult);
			}else{
				onPurchaseVerificationFailed(verifyPurchaseResult);
			}
		}
	}
	
	/**
	 * Nothing is removed here, so the purchase stays stored for a later attempt.
	 */
	private void onPurchaseVerificationFailed(VerifyPurchaseResult verifyPurchaseResult){
		Log.w(getClass().getSimpleName(),getClass().getSimpleName() + " onPurchaseVerificationFailed");
	}

	private void onPurchaseVerificationCompleted(VerifyPurchaseResult verifyPurchaseResult){
		if(verifyPurchaseResult != null){
			ComicPurchase comicPurchased = verifyPurchaseResult.getComicPurchased();
			if(comicPurchased != null){
				// A false return means the record is still stored. This is only logged, so the
				// purchase may be verified again on a later run.
				boolean removed = localPurchasesDatabase.removePurchase(comicPurchased);
				if(!removed){
					Log.w(getClass().getSimpleName(), LocalPurchasesDatabase.class.getSimpleName() + " onRemovePurchase Error, the lost item purchase has not been removed." );
				}
			}
		}
	}
	
	private void onPurchaseVerificationExceptionOccurred(Exception exception){
		Log.e(getClass().getSimpleName(),  getClass().getSimpleName() + " onPurchaseVerificationExceptionOccurred",exception);
	}
}
