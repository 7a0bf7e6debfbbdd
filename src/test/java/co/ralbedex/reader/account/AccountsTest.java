/*
 * Drives the account screens through Robolectric. Each test builds StoreActivity or
 * RalbedexAuthenticatorActivity, types into its fields and clicks, then uses waitUntil until the
 * screen finishes or shows the expected message, because the server answers off the main thread.
 * Results are checked in places that must agree: AccountUtils' preferences and cached token, the
 * device's AccountManager, and the comics lists on disk and in the static
 * StoreActivity.inMemoryComicsDatabase. The store server is started once for the class, so what
 * one test creates there, such as a new user, stays for later tests. The in-memory lists and the
 * login identity are reset around each test.
 */
package co.ralbedex.reader.account;

import static co.ralbedex.reader.Waits.READER;
import static co.ralbedex.reader.Waits.ids;
import static co.ralbedex.reader.Waits.latestAlertMessage;
import static co.ralbedex.reader.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.facebook.login.LoginManager;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.StoreServer;

/**
 * Sign in, sign up, Facebook sign-in and account removal, as a new user does them, against the
 * started store server; Android's account service is played by SystemAccountManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemAccountManager.class)
public class AccountsTest {

	/**
	 * The account type under which every account and token here is stored and looked up. The
	 * assertions on getAccountsByType and peekAuthToken only find what the screens added under
	 * this same string.
	 */
	private static final String TYPE = "co.ralbedex.reader";
	/**
	 * The password the server accepts for READER. signedIn also stores it on every device account
	 * it adds, so a later token request can sign in with it.
	 */
	private static final String READER_PASSWORD = "pages-42";

	/**
	 * The test application, shared with the activities built here, so the preferences and
	 * AccountManager read by the assertions are the ones the screens wrote.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class. Server-side changes such as a signed-up user are therefore
		// not undone between tests.
		StoreServer.start();
	}

	@After
	public void signOutOfFacebook() {
		// Logs out after every test, so no test starts with the login identity the previous test
		// set.
		LoginManager.getInstance().logOut();
	}

	/** The store loads its lists again for each test's application. */
	@Before
	public void newStore() {
		// The field is static and outlives the activity, so clearing it keeps one test's lists
		// from showing up in the next.
		StoreActivity.inMemoryComicsDatabase = null;
	}

	@Test
	public void signInAddsTheAccountInUseWithItsCloudLibrary() throws Exception {
		// setup() runs create, start and resume, so the store is showing before it is asked for
		// the login screen.
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		Activity login = loginFrom(store);
		type(login, R.id.accountName, READER);
		type(login, R.id.accountPassword, READER_PASSWORD);
		login.findViewById(R.id.submit).performClick();
		// The assertions below only hold after the login screen has finished, so the test waits
		// for that instead of for a fixed time.
		waitUntil(login::isFinishing);

		assertEquals(READER, AccountUtils.getAccountNameInUseStringFromPreferences(context));
		assertNotNull(AccountUtils.getCachedAuthToken(context, TYPE));
		// The user's library as the server keeps it (the seeded 101 and 201, and what other tests got).
		assertEquals(Accounts.libraryOf(READER), ids(new JsonFilesystemComicsDatabase(context).loadOnCloudComicList()));
		// The static in-memory list must hold the same ids as the file, so the sign-in refreshed
		// both copies.
		assertEquals(Accounts.libraryOf(READER), ids(StoreActivity.inMemoryComicsDatabase.getInMemoryOnCloudComics()));
		// The action bar's login label shows the signed-in name.
		assertEquals(READER, store.getUserLoginTextView().getText().toString());
	}

	@Test
	public void signUpSignsTheNewUserIn() throws Exception {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		Activity login = loginFrom(store);
		login.findViewById(R.id.signUp).performClick();
		// The login screen starts sign-up for a result, and the shadow hands the test the intent
		// it used.
		ShadowActivity.IntentForResult signUpIntent = shadowOf(login).getNextStartedActivityForResult();
		// Built from that very intent, so the sign-up screen gets the extras the login screen put
		// in it.
		Activity signUp = Robolectric.buildActivity(RalbedexSignUpActivity.class, signUpIntent.intent).setup().get();
		signUp(signUp, "new.reader@comicsapp.example", "secret", "secret");
		waitUntil(signUp::isFinishing);
		// The two activities were built separately, so the sign-up's result code and intent are
		// handed to the login screen by hand. The wait on login below depends on this call.
		shadowOf(login).receiveResult(signUpIntent.intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
		waitUntil(login::isFinishing);

		Account account = AccountUtils.getCurrentAccountInUse(context);
		assertEquals("new.reader@comicsapp.example", account.name);
		// A sign-up keeps the typed password on the device account, unlike the Facebook sign-in
		// below.
		assertEquals("secret", AccountManager.get(context).getPassword(account));
		assertNotNull(AccountManager.get(context).peekAuthToken(account, TYPE));
	}

	@Test
	public void facebookSignInAddsTheAccountInUseAndRefusesAProfileWithoutEmail() throws Exception {
		LoginManager.getInstance().setSignedInIdentity(new JSONObject().put("id", "4242").put("name", "Fan Reader")
				.put("email", "fan@comicsapp.example").put("first_name", "Fan").put("last_name", "Reader"));
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		Activity login = loginFrom(store);
		login.findViewById(R.id.fb_login_button).performClick();
		waitUntil(login::isFinishing);

		Account account = AccountUtils.getCurrentAccountInUse(context);
		assertEquals("fan@comicsapp.example", account.name);
		// A Facebook account is stored with an empty password. A later token request therefore
		// cannot sign in again with a password; anAccountWithoutToken... relies on this.
		assertEquals("", AccountManager.get(context).getPassword(account));
		assertNotNull(AccountManager.get(context).peekAuthToken(account, TYPE));

		// A profile without the email, which the user may decline to share, is refused with its message.
		LoginManager.getInstance().setSignedInIdentity(new JSONObject().put("id", "4343").put("first_name", "Shy").put("last_name", "Reader"));
		// A fresh login screen opened directly to add an account, not through the store.
		Activity again = Robolectric.buildActivity(RalbedexAuthenticatorActivity.class, addingIntent()).setup().get();
		again.findViewById(R.id.fb_login_button).performClick();
		waitUntil(() -> context.getString(R.string.facebook_login_error).equals(latestAlertMessage()));
		// The refused screen stays open, so the user can still sign in another way.
		assertFalse(again.isFinishing());
	}

	@Test
	public void removalFromOutsideTheAppIsRefused() throws Exception {
		Account first = signedIn(READER);
		Account second = signedIn("other@comicsapp.example");
		AccountManager accountManager = AccountManager.get(context);

		// Removal through AccountManager asks the authenticator first (see SystemAccountManager).
		// first is no longer the account in use once second signed in, yet it is still refused.
		assertFalse(accountManager.removeAccount(first, null, null).getResult());
		// The app's own removal takes the account by name and type, and it removes first.
		AccountUtils.removeAccount(context, READER, TYPE);
		// second is now the account in use, and it is refused in the same way.
		assertFalse(accountManager.removeAccount(second, null, null).getResult());

		// Only the account removed through AccountUtils is gone.
		assertEquals(List.of(second), List.of(accountManager.getAccountsByType(TYPE)));
	}

	@Test
	public void anAccountWithoutTokenSignsInAgainWithItsPasswordElseOnTheLoginScreen() throws Exception {
		// A plain activity. It is the one that must start the login screen when no password is
		// stored.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Account withPassword = signedIn(READER);
		Account withoutPassword = new Account("fan@comicsapp.example", TYPE);
		// Added with an empty password and no token, as a Facebook sign-in leaves an account.
		AccountManager.get(context).addAccountExplicitly(withoutPassword, "", null);
		List<String> tokens = new ArrayList<>();

		AccountUtils.getExistingAccountAuthToken(activity, withPassword, TYPE, tokens::add);
		AccountUtils.getExistingAccountAuthToken(activity, withoutPassword, TYPE, tokens::add);
		// Both answers arrive through the callback, possibly after this call returns, so the test
		// collects them and waits for two.
		waitUntil(() -> tokens.size() == 2);

		// The first token is checked by using it: the server's user detail for that token names
		// READER.
		JSONRPC2Response detail = new JsonRpcClient(WebServiceRemoteURL.getPrivateURL(tokens.get(0)), "getUserDetail").executeRequest();
		assertEquals(READER, ((Map<?, ?>) detail.getResult()).get("accountName"));
		// The token must never appear in any logged message.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(tokens.get(0))));
		// The account without a password gets null instead of a token, and the login screen is
		// started for it.
		assertEquals(null, tokens.get(1));
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(RalbedexAuthenticatorActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("fan@comicsapp.example", login.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
	}

	@Test
	public void wrongPasswordAndUnknownUserAreRefused() throws Exception {
		String refused = context.getString(R.string.login_user_password_wrong_result_message);
		// A wrong password for a known user, then an unknown user with a valid password. Both must
		// show the same message, so the message does not tell which part was wrong.
		for (String[] user : new String[][] {{READER, "not-the-password"}, {"nobody@comicsapp.example", READER_PASSWORD}}) {
			Activity login = Robolectric.buildActivity(RalbedexAuthenticatorActivity.class, addingIntent()).setup().get();
			type(login, R.id.accountName, user[0]);
			type(login, R.id.accountPassword, user[1]);
			login.findViewById(R.id.submit).performClick();
			// The message is an alert, and it appears only after the server has answered.
			waitUntil(() -> refused.equals(latestAlertMessage()));
			assertFalse(login.isFinishing());
		}
		// Neither refused attempt left an account on the device.
		assertEquals(0, AccountManager.get(context).getAccountsByType(TYPE).length);
	}

	@Test
	public void signUpWithAnExistingEmailIsRefused() throws Exception {
		// READER already exists on the server. This server refusal comes as a toast, unlike the
		// alerts of the local checks in the next test.
		Activity signUp = Robolectric.buildActivity(RalbedexSignUpActivity.class, addingIntent()).setup().get();
		signUp(signUp, READER, "secret", "secret");
		String exists = context.getString(R.string.register_user_already_exists_result_message);
		waitUntil(() -> exists.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signUp.isFinishing());
	}

	@Test
	public void signUpRefusesEmptyOrMismatchedFields() throws Exception {
		// Each row is email, password, confirmation and the expected alert. The checks run on the
		// screen itself: the alert is asserted right after the click, with no wait.
		String[][] cases = {
				{"a@comicsapp.example", "", "", context.getString(R.string.registration_wrong_password_message)},
				{"b@comicsapp.example", "secret", "secreT", context.getString(R.string.signup_password_and_confirm_not_equals)},
				{"not an address", "secret", "secret", context.getString(R.string.wrong_email_address_message)}};
		for (String[] c : cases) {
			Activity signUp = Robolectric.buildActivity(RalbedexSignUpActivity.class, addingIntent()).setup().get();
			signUp(signUp, c[0], c[1], c[2]);
			assertEquals(c[3], latestAlertMessage());
			// Runs whatever the click posted to the main thread, so a screen that finished late
			// would still fail the next line.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(signUp.isFinishing());
		}
	}

	/** What registerHandlerOnAddNewAccount shows: the login screen that the authenticator answers with. */
	private static Activity loginFrom(StoreActivity store) {
		// The store asks AccountManager to add an account; SystemAccountManager starts the
		// authenticator's answering screen from the store.
		store.registerHandlerOnAddNewAccount(TYPE, "Full access");
		// That screen is the store's next started activity. Taking it from the shadow also
		// consumes it.
		Intent screen = shadowOf(store).getNextStartedActivity();
		return Robolectric.buildActivity(RalbedexAuthenticatorActivity.class, screen).setup().get();
	}

	/**
	 * The extras the login and sign-up screens read when they are opened directly to add an
	 * account of TYPE.
	 */
	private Intent addingIntent() {
		return new Intent(context, RalbedexAuthenticatorActivity.class).putExtra("ACCOUNT_TYPE", TYPE)
				.putExtra("IS_ADDING_ACCOUNT", true);
	}

	/** A device account in use, as a sign-in leaves it. */
	private Account signedIn(String name) {
		Account account = new Account(name, TYPE);
		// Every name gets READER_PASSWORD, so a token request for any name other than READER's
		// signs in with a password that name does not have.
		AccountManager.get(context).addAccountExplicitly(account, READER_PASSWORD, null);
		// Marks the name in use in preferences. When this is called twice, the last call wins.
		AccountUtils.setCurrentAccountInUse(context, name);
		return account;
	}

	private static void signUp(Activity signUp, String email, String password, String confirm) {
		type(signUp, R.id.accountName, email);
		type(signUp, R.id.accountPassword, password);
		type(signUp, R.id.confirm_accountPassword, confirm);
		signUp.findViewById(R.id.submit).performClick();
	}

	/**
	 * Only the text is set. No key events are sent.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
