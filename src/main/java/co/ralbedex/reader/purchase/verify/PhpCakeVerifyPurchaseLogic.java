/*
 * Checks one purchase against a remote server by putting its fields into the query string of a
 * URL, reading the whole response body as JSON and recording the outcome on the supplied result
 * object. The purchase is stored on the result first. Then either the verified flag is set, true
 * only when the JSON "status" equals RESULT_OK ignoring case, or the exception that stopped the
 * request or parsing is stored. The network I/O blocks, so the async tasks call it from
 * doInBackground.
 */
package co.ralbedex.reader.purchase.verify;

import android.util.Log;

import co.ralbedex.reader.purchase.ComicPurchase;
import co.ralbedex.sdk.ConstantsSDK;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@Deprecated
public class PhpCakeVerifyPurchaseLogic implements VerifyPurchaseLogic{
	
	@Override
	public void verifyPurchase(VerifyPurchaseResult verifyPurchaseResult, ComicPurchase comicPurchased) {
		verifyPurchaseResult.setComicPurchased(comicPurchased);
		String purchaseToken = comicPurchased.getPurchaseToken();
		String comicId = comicPurchased.getItemId();
		String productSkuId = comicPurchased.getProductSkuId();
		String userId= comicPurchased.getTokenUserId();
		String paidPrice = comicPurchased.getPaidPrice();
		Double viewedPrice = comicPurchased.getViewedPrice();
		// The currency comes from the device's default locale, not from the purchase. This call
		// sits before the try, so an exception it throws is not recorded on the result.
		Currency currency = Currency.getInstance(Locale.getDefault());
		String currencyCode = currency.getCurrencyCode();
		// Values are appended exactly as they are. A null field becomes the text null, and
		// viewedPrice is printed by Double.toString, so 2.99 appears as 2.99.
		String verifyPurchaseUrl = ConstantsSDK.urls.VERIFY_PURCHASE_URL + "product_id="+ productSkuId +
				"&user_id="+ userId + "&issue_id="+ comicId + "&paid_price="+ paidPrice +
				"&viewed_price="+ viewedPrice + "&currency="+  currencyCode +
				"&purchase_token="+ purchaseToken;

		// Call the PHP for verify the Purchase
		Log.d(getClass().getSimpleName(), "Contacting the VERIFY_PURCHASE_URL: " + ConstantsSDK.urls.VERIFY_PURCHASE_URL);
		HttpURLConnection httpConnection;
		try {
			httpConnection = (HttpURLConnection) new URL(verifyPurchaseUrl).openConnection();
			httpConnection.connect();
			int status = httpConnection.getResponseCode();
			Map<String, List<String>> headers = httpConnection.getHeaderFields();
			Log.d(getClass().getSimpleName(), "VERIFY_PURCHASE HttpResponse => status:" + status + "; headers:" + headers + ";");
			// For an error status such as 404 or 500, HttpURLConnection throws an IOException
			// here, so those responses end in the catch below.
			InputStream inputStream = httpConnection.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String resultResponse = "";
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				resultResponse += line;
			}
			inputStream.close();
			httpConnection.disconnect();
			JSONObject jsonRootObject = new JSONObject(resultResponse);
			// getString throws a JSONException when a key is absent, so the response must contain
			// both "status" and "purchaseState".
			String verifyStatus = jsonRootObject.getString("status");
			String verifyPurchaseState = jsonRootObject.getString("purchaseState");
			Log.d(getClass().getSimpleName(), "[VERIFY_PURCHASE] resultResponse => verifyStatus:" + verifyStatus + "; verifyPurchaseState:"+ verifyPurchaseState + ";");
			// A body of {"status":"0","purchaseState":"x"} counts as verified, while a status of
			// "1" sets the flag to false.
			if(verifyStatus != null && verifyStatus.equalsIgnoreCase(VerifyPurchaseLogic.RESULT_OK)){
				verifyPurchaseResult.setVerifiedFromServer(true);
				Log.i(getClass().getSimpleName(), "[VERIFY_PURCHASE:VERIFIED_OK] => {itemId=" + comicId + "}");
			}else{
				verifyPurchaseResult.setVerifiedFromServer(false);
				Log.i(getClass().getSimpleName(), "[VERIFY_PURCHASE:VERIFIED_FAILED] => {itemId=" + comicId + "}");
			}
		} catch (Exception exception) {
			Log.e(getClass().getSimpleName(), "[VERIFY_PURCHASE] Error ", exception);
			// The verified flag keeps its default of false, and callers check the exception before
			// the flag.
			verifyPurchaseResult.setException(exception);
		}
	}
}
