/*
 * Periodic job that checks the local purchases database. When it reports unverified purchases, the
 * job starts a VerifyPurchaseLostItemAsyncTask for the purchase at position 0 of the loaded list,
 * so each run handles at most one purchase.
 */
package co.ralbedex.reader.purchase.verify;

import android.content.Context;
import android.util.Log;

import co.ralbedex.reader.db.purchases.JsonFilesystemPurchasesDatabase;
import co.ralbedex.reader.db.purchases.LocalPurchasesDatabase;
import co.ralbedex.reader.purchase.ComicPurchase;

import java.util.ArrayList;

public class VerifyPurchasesLostItemRunnable implements Runnable {
	/**
	 * List index of the single purchase taken on each run.
	 */
	private static final int ONE_AT_TIME = 0;
	/**
	 * 30 × 60 = 1800 seconds between runs.
	 */
	public static final long FIXED_RATE_EXECUTION_PERIOD_SECONDS = 30 * 60;// 30 min * 60 sec

	private Context context;

	public VerifyPurchasesLostItemRunnable(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		Log.d(getClass().getSimpleName(), "VerifyPurchase Lost Item is running");
		LocalPurchasesDatabase localPurchasesDatabase = new JsonFilesystemPurchasesDatabase(context);
		boolean existsNotVerifiedPurchases = localPurchasesDatabase.existsNotVerifiedPurchases();
		if(existsNotVerifiedPurchases){
			ArrayList<ComicPurchase> loadComicPurchasesList = localPurchasesDatabase.loadComicPurchasesList();
			// A null or empty list means nothing is started, even though unverified purchases were
			// reported.
			if(loadComicPurchasesList != null && loadComicPurchasesList.size() > 0){
				VerifyPurchaseLostItemAsyncTask purchaseLostItemAsyncTask = new VerifyPurchaseLostItemAsyncTask(context);
				ComicPurchase comicPurchase = loadComicPurchasesList.get(ONE_AT_TIME);
				if(comicPurchase != null){
					purchaseLostItemAsyncTask.execute(comicPurchase);
				}
			}
		}
	}
}
