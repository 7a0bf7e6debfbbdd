/*
 * Keeps track of which device account the reader treats as signed in, and handles that account's
 * tokens and removal. The signed-in account is only a name saved in private shared preferences.
 * Lookups match that name against AccountManager accounts of the app's type, and token reads go
 * through AccountManager for the matched account. Signing out removes the device account, clears
 * the saved name, erases the local comics database and its in-memory cache, and rebuilds empty
 * storage directories. An asynchronous helper fetches a token off the main thread and reports it
 * back through a callback.
 */
package co.ralbedex.reader.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.sdk.download.sd.SDContentManager;
import co.ralbedex.sdk.store.db.LocalComicsDatabase;

import java.io.IOException;

/**
 * Account helpers. The account in use is only a name stored under "account" in the "MyPrefsFile"
 * preferences; it is matched against device accounts of type "co.ralbedex.reader".
 */
public class AccountUtils {

	/**
	 * Returns only a token that AccountManager has already cached for the given account. It never
	 * prompts the user or contacts the server, and yields null when no token is cached.
	 */
	public static String getCachedAuthToken(final Context context, final Account accountUtilized,
			final String authtokenType) {
		final AccountManager accountManager = AccountManager.get(context);
		return accountManager.peekAuthToken(accountUtilized, authtokenType);
	}

	/**
	 * Does the same cache-only lookup for the account named in preferences. With no matching
	 * device account it returns an empty string rather than null, so callers get "" when there is
	 * no account and may still get null for an account without a cached token.
	 */
	public static String getCachedAuthToken(final Context context, final String authtokenType) {
		final Account currentAccount = getCurrentAccountInUse(context);
		final boolean hasAccount = (currentAccount != null);
		final String authToken;
		if (!hasAccount) {
			authToken = "";
		}
		else {
			final AccountManager accountManager = AccountManager.get(context);
			authToken = accountManager.peekAuthToken(currentAccount, authtokenType);
		}
		return authToken;
	}

	/**
	 * Checks only the saved name, not whether a matching device account still exists, so a name
	 * whose device account is gone still counts as logged in. A null or empty name counts as
	 * logged out.
	 */
	public static boolean isUserLoggedIn(Context context) {
		final String accountUtilized = getAccountNameInUseStringFromPreferences(context);
		return ( (accountUtilized != null) && ! accountUtilized.equals("") );
	}

	/**
	 * A null context yields null instead of throwing, and so does a missing preference key.
	 */
	public static String getAccountNameInUseStringFromPreferences(Context context) {
		String accountName = null;
		if (context != null) {
			final SharedPreferences settings =
					context.getSharedPreferences(ConstantsStore.PREFS_NAME, Context.MODE_PRIVATE);
			accountName = settings.getString(ConstantsStore.preferences.ACCOUNT_IN_USE_KEY, null);
		}
		return accountName;
	}

	public static Account getCurrentAccountInUse(Context context) {
		Account account = null;
		final String accountUtilized = getAccountNameInUseStringFromPreferences(context);
		if (accountUtilized != null) {
			final AccountManager accountManager = AccountManager.get(context);
			// The loop does not stop at the first hit, so if several accounts of this type share
			// the name, the last one listed wins. No match leaves null.
			for (Account a : accountManager.getAccountsByType(ConstantsStore.account.ACCOUNT_TYPE)) {
				if (a.name.equals(accountUtilized)) {
					account = a;
				}
			}
		}

		return account;
	}

	public static void setCurrentAccountInUse(Context context, String accountName) {
		final SharedPreferences settings =
				context.getSharedPreferences(ConstantsStore.PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(ConstantsStore.preferences.ACCOUNT_IN_USE_KEY, accountName);
		// commit writes synchronously, so the getters above see the new name as soon as this
		// returns.
		editor.commit();
	}

	public static void removeAccount(Context context,
			String accountNameToRemove, String authTokenType) throws IOException {
		final SharedPreferences settings =
				context.getSharedPreferences(ConstantsStore.PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		// The saved name is cleared only when a matching device account is found. A null or
		// unknown name skips straight to wiping local data.
		if (accountNameToRemove!=null) {
			final AccountManager accountManager = AccountManager.get(context);
			for (Account a : AccountManager.get(context)
					.getAccountsByType(ConstantsStore.account.ACCOUNT_TYPE)) {
				if (a.name.equals(accountNameToRemove)) {
					// The authenticator's static permission flag is set before the removal request
					// reaches it. removeAccount is called with no callback, so this method neither
					// waits for nor checks the outcome.
					RalbedexAccountAuthenticator.setPermissionToRemoveAccount(true);
					accountManager.removeAccount(a, null, null);

					editor.remove(ConstantsStore.preferences.ACCOUNT_IN_USE_KEY);
					editor.commit();
				}
			}
		}

		// Remove user data
		final LocalComicsDatabase comicsDatabase = new JsonFilesystemComicsDatabase(context);
		// Local data is erased whatever happened above, even when no account matched.
		comicsDatabase.erase();

		if (StoreActivity.inMemoryComicsDatabase != null) {
			StoreActivity.inMemoryComicsDatabase.emptyInMemoryCache();
		}

		// Remove local mounted partition data tree
		SDContentManager.cleanSDDataDirectories(
				ConstantsStore.sdpaths.APP_DATA_DIRECTORY,
				ConstantsStore.sdpaths.ZIPS_APP_DATA_DIRECTORY,
				ConstantsStore.sdpaths.COMICS_APP_DATA_DIRECTORY);
		// The directories are recreated right after cleaning, so the app data, zip and comics
		// folders exist, empty, for the next session.
		SDContentManager.createSDDataDirectories(
				ConstantsStore.sdpaths.APP_DATA_DIRECTORY,
				ConstantsStore.sdpaths.ZIPS_APP_DATA_DIRECTORY,
				ConstantsStore.sdpaths.COMICS_APP_DATA_DIRECTORY);
	}

	/**
	 * Receives the token, or null when the request failed.
	 */
	public interface OnReceiveAuthTokenResultHandler {
		public void onReceive(String authToken);
	}

	/**
	 * Through the given activity, AccountManager may show the authenticator's login screen if no
	 * valid token is stored. The request returns a future at once. The blocking getResult call
	 * runs on an AsyncTask background thread, and the handler is called on the main thread in
	 * onPostExecute.
	 */
	public static void getExistingAccountAuthToken(final Activity activity, final Account account,
			final String authTokenType, final OnReceiveAuthTokenResultHandler onReceiveAuthTokenResultHandler) {
		final AccountManager accountManager = AccountManager.get(activity);
		final AccountManagerFuture<Bundle> future = accountManager.getAuthToken(
				account, authTokenType, null, activity, null, null);

		final AsyncTask<Void, Void, String> asyncTokenRequester = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String authtoken = null;
				try {
					final Bundle bnd = future.getResult();

					Log.d("udinic", "GetToken Bundle received");
					authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
				}
				catch (Exception e) {
					// Any failure, including cancellation or network errors, is logged and leaves
					// the token null for the handler.
					Log.e("udinic", "GetToken Bundle Error", e);
				}

				return authtoken;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (onReceiveAuthTokenResultHandler != null) {
					onReceiveAuthTokenResultHandler.onReceive(result);
				}
			}
		};

		asyncTokenRequester.execute();
	}
}
