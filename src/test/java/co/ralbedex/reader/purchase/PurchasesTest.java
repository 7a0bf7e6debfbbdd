/*
 * Drives the store's getting of comics under Robolectric against a stub store server that is
 * started once for the class. Each test signs the reader in and calls StoreActivity's price-button
 * handler, or a verify or billing task, directly. It then waits until the on-disk on-cloud list,
 * READER's library on the server, the stored purchases file or the download manager shows the
 * outcome. StoreActivity.inMemoryComicsDatabase is static and shared across tests, so it is
 * cleared before every sign-in. A paid purchase only completes after the next purchase flow is
 * answered as bought and its token is registered with the server's Purchases, because tokens that
 * were never registered are refused at verification.
 */
package co.ralbedex.reader.purchase;

import static co.ralbedex.reader.Waits.READER;
import static co.ralbedex.reader.Waits.completeDownload;
import static co.ralbedex.reader.Waits.ids;
import static co.ralbedex.reader.Waits.latestAlertMessage;
import static co.ralbedex.reader.Waits.settle;
import static co.ralbedex.reader.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.widget.TextView;

import co.ralbedex.reader.R;
import co.ralbedex.reader.RalbedexApplication;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.StoreReaderActivity;
import co.ralbedex.reader.Waits;
import co.ralbedex.reader.account.AccountUtils;
import co.ralbedex.reader.account.RalbedexAuthenticatorActivity;
import co.ralbedex.reader.account.SystemAccountManager;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.reader.db.purchases.JsonFilesystemPurchasesDatabase;
import co.ralbedex.reader.purchase.verify.VerifyPurchaseAsyncTask;
import co.ralbedex.sdk.download.ComicContentDownloadsQueueManager;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.comic.GsonComicParser;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Accounts;
import stubserver.Catalog;
import stubserver.Purchases;
import stubserver.StoreServer;

/**
 * Getting comics as a signed-in reader does it, against the started store server: a free comic, a
 * paid one through the billing stand-in (unpaid unless the test makes it answer bought), and the
 * verification of purchases left over at the application's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemAccountManager.class)
public class PurchasesTest {

	/**
	 * The application instance, which the start-up test casts to RalbedexApplication to run its
	 * onCreate again.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Token returned by Waits.signIn for the current test; every ComicPurchase built here carries
	 * it as its last argument.
	 */
	private String token;

	@BeforeClass
	public static void startServer() throws Exception {
		StoreServer.start();
	}

	@Before
	public void signIn() {
		// Drops the static in-memory database an earlier test may have filled, so the in-memory
		// assertions see only this test's comics.
		StoreActivity.inMemoryComicsDatabase = null;
		token = Waits.signIn(context);
	}

	@Test
	public void freeComicJoinsTheLibraryAndItsDownloadStarts() throws Exception {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// A plain TextView stands in as the price button, so its label can be read after the
		// click: the store writes its downloading text into downloadingTextView.
		TextView priceButton = new TextView(store);
		store.downloadingTextView = priceButton;
		store.onPriceComicClick(store, comic(301), PurchaseType.FREE);
		// The click finishes in background work, so the test waits for 301 in the on-cloud list on
		// disk before checking the server library and the in-memory list.
		waitUntil(() -> onCloudIds().contains(301L));

		assertTrue(Accounts.libraryOf(READER).contains(301L));
		assertTrue(ids(StoreActivity.inMemoryComicsDatabase.getInMemoryOnCloudComics()).contains(301L));
		assertEquals(context.getString(R.string.downloading), priceButton.getText().toString());
		assertDownloadStarted(301);
		downloadedAndRead(store, 301);
	}

	@Test
	public void withoutAUserTheSignInComesFirst() throws Exception {
		// With no account in use, the price click must open the sign-in activity, and no download
		// request may be made.
		AccountUtils.setCurrentAccountInUse(context, null);
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		store.onPriceComicClick(store, comic(202), PurchaseType.FREE);
		// settle(3) lets pending work run without a condition to wait on, because one outcome
		// checked below is an absence: no download request.
		settle(3);

		assertEquals(RalbedexAuthenticatorActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, shadowOf(downloadManager()).getRequestCount());
	}

	@Test
	public void paidComicIsBoughtOnlyWhenTheStoreAnswersBought() throws Exception {
		// As recreated from a saved state: no home loading under its wait dialog.
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup(new android.os.Bundle()).get();
		// No bought answer was set, so the flow does not complete: after settling, 102 is in
		// neither list and no alert is shown.
		store.onPriceComicClick(store, comic(102), PurchaseType.NOT_FREE);
		settle(3);
		assertFalse(onCloudIds().contains(102L));
		assertFalse(Accounts.libraryOf(READER).contains(102L));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A purchase verified after another price button was pressed (102's above): its own comic joins.
		ComicPurchase earlier = new ComicPurchase("302", "302", 1.49, token);
		earlier.setPurchaseToken(UUID.randomUUID().toString());
		Purchases.issued(earlier.getPurchaseToken());
		new VerifyPurchaseAsyncTask(store).execute(earlier);
		waitUntil(() -> onCloudIds().contains(302L));
		assertFalse(onCloudIds().contains(102L));
		assertEquals("Moon Garden #2", StoreActivity.inMemoryComicsDatabase.getInMemoryOnCloudComics().get(0).getTitle());

		// Answers the next flow as bought with a token the server issued, then presses 102 again,
		// and this time it joins.
		bought(UUID.randomUUID().toString());
		store.onPriceComicClick(store, comic(102), PurchaseType.NOT_FREE);
		waitUntil(() -> onCloudIds().contains(102L));

		assertTrue(Accounts.libraryOf(READER).contains(102L));
		// Once verification succeeds the stored purchase is removed, so the purchases file ends
		// empty.
		assertTrue(new JsonFilesystemPurchasesDatabase(context).loadComicPurchasesList().isEmpty());
		assertDownloadStarted(102);
		downloadedAndRead(store, 102);
	}

	@Test
	public void aRefusedVerificationShowsItsMessageAndThePurchaseStaysStored() throws Exception {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// Bought with a purchase token that the server does not accept.
		OpenIabHelper.answerNextPurchaseAsBought("not-issued-" + UUID.randomUUID());
		// The token was never registered with Purchases, so the server refuses it; the test waits
		// for the refusal alert instead of settling for a fixed time.
		store.onPriceComicClick(store, comic(303), PurchaseType.NOT_FREE);
		String refused = context.getString(R.string.purchase_not_verified_message);
		waitUntil(() -> refused.equals(latestAlertMessage()));

		assertFalse(onCloudIds().contains(303L));
		assertFalse(Accounts.libraryOf(READER).contains(303L));
		// The refused purchase stays in the purchases file under its item id, the same file that
		// the application's start verifies, as the last test shows.
		List<ComicPurchase> stored = new JsonFilesystemPurchasesDatabase(context).loadComicPurchasesList();
		assertEquals(1, stored.size());
		assertEquals("303", stored.get(0).getItemId());
	}

	@Test
	public void billingErrorsShowTheirMessage() throws Exception {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// The store answers bought but gives no purchase token.
		OpenIabHelper.answerNextPurchaseAsBought("");
		store.onPriceComicClick(store, comic(103), PurchaseType.NOT_FREE);
		settle(3);
		assertEquals(context.getString(R.string.on_purchase_finished_no_valid_purchase_token), latestAlertMessage());

		// A step of the store fails.
		ComicPurchase purchase = new ComicPurchase("103", "103", 1.99, token);
		// Runs BillingAsync directly with FailingBilling, whose inventory query throws, so the
		// error path shows billing_error_message.
		new BillingAsync(store, new FailingBilling(), new StoreActivity.PurchaseNotFreeArgs(null, comic(103))).execute(purchase);
		settle(3);
		assertEquals(context.getString(R.string.billing_error_message), latestAlertMessage());

		// Neither failure leaves a stored purchase or an on-cloud 103.
		assertTrue(new JsonFilesystemPurchasesDatabase(context).loadComicPurchasesList().isEmpty());
		assertFalse(onCloudIds().contains(103L));
	}

	@Test
	public void purchaseLeftUnverifiedIsVerifiedAtTheApplicationsStart() throws Exception {
		// A purchase for 203 with a server-issued token, persisted as if its verification had
		// never run.
		ComicPurchase lost = new ComicPurchase("203", "203", 0.99, token);
		lost.setPurchaseToken(UUID.randomUUID().toString());
		Purchases.issued(lost.getPurchaseToken());
		JsonFilesystemPurchasesDatabase purchases = new JsonFilesystemPurchasesDatabase(context);
		purchases.persistPurchase(lost);

		((RalbedexApplication) context).onCreate();
		// Running onCreate again starts verification of stored purchases; the file emptying shows
		// that 203 was verified and removed.
		waitUntil(() -> purchases.loadComicPurchasesList().isEmpty());

		assertTrue(Accounts.libraryOf(READER).contains(203L));
	}

	/** A store whose inventory query fails. */
	private static class FailingBilling implements IBillingLogic {
		@Override
		public String getStoreProviderName() {
			// Names the Google store. Only queryInventory has behaviour here; the other methods do
			// nothing.
			return OpenIabHelper.NAME_GOOGLE;
		}

		@Override
		public Inventory queryInventory(List<String> skuList) {
			// Throws on the inventory query so the billing task ends in its error message.
			throw new IllegalStateException("The store is not reachable");
		}

		@Override
		public void purchase(ComicPurchase comicPurchase, StoreActivity.PurchaseNotFreeArgs purchaseNotFreeArgs) {
		}

		@Override
		public void consumeProductsAlreadyPurchased(Purchase purchaseToConsume, ComicPurchase comicPurchase) {
		}

		@Override
		public void onPurchaseResponse(StoreActivity activity, ComicPurchase comicPurchase, int requestCode, int resultCode,
									   android.content.Intent data, StoreActivity.PurchaseNotFreeArgs purchaseNotFreeArgs) {
		}
	}

	/**
	 * Takes the download id the queue manager recorded for the comic, finds the download manager's
	 * request with that id, and checks that its URI names the comic id.
	 */
	private void assertDownloadStarted(long comicId) {
		long downloadId = ComicContentDownloadsQueueManager.getDownloadsMap(context).get(comicId);
		String uri = shadowOf(shadowOf(downloadManager()).getRequest(downloadId)).getUri().toString();
		assertTrue(uri, uri.contains("comicId=" + comicId));
	}

	/** The system's part of the comic's download, then the store's read button: the reader shows a page. */
	private void downloadedAndRead(StoreActivity store, long comicId) throws Exception {
		// Marks the comic's recorded download as finished successfully, then waits until the
		// comics database lists the comic as on the device.
		completeDownload(context, ComicContentDownloadsQueueManager.getDownloadsMap(context).get(comicId), true);
		waitUntil(() -> new JsonFilesystemComicsDatabase(context).isOnMyDeviceComic(new Comic(comicId)));
		// The read click only records the intent to start; the test builds StoreReaderActivity
		// from that next-started intent itself and checks that a page view exists.
		store.onReadComicClick(new Comic(comicId));
		StoreReaderActivity reader = Robolectric.buildActivity(StoreReaderActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
		assertNotNull(reader.getCurrentComicPageView());
	}

	private DownloadManager downloadManager() {
		return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Parses the catalog's JSON for the id into the SDK Comic model that the store's click
	 * handlers take.
	 */
	private static Comic comic(long id) throws Exception {
		return new GsonComicParser().parseJson(Catalog.comic(id).toString());
	}

	/** The store answers the next purchase flow as bought, with a purchase token it issued. */
	private static void bought(String purchaseToken) {
		OpenIabHelper.answerNextPurchaseAsBought(purchaseToken);
		// Registering the token with Purchases is what lets the server accept it at verification.
		Purchases.issued(purchaseToken);
	}

	/**
	 * Reads the on-cloud list from disk on every call, so waitUntil sees what background work
	 * writes.
	 */
	private List<Long> onCloudIds() {
		return ids(new JsonFilesystemComicsDatabase(context).loadOnCloudComicList());
	}
}
