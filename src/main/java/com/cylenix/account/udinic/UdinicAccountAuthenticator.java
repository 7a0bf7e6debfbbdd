/*
 * Serves AccountManager requests through two paths. addAccount always answers with a KEY_INTENT
 * bundle that opens the login activity. getAuthToken tries, in order, the cached token, a fresh
 * sign-in through userSignIn with the stored password, and finally the same login activity, whose
 * extras say whether an account is being added. Subclasses supply only userSignIn. Editing
 * properties, confirming credentials and updating credentials all return null.
 */
package com.cylenix.account.udinic;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Account authenticator that shows the given login activity to add an account, and gives the
 * cached token of an account, signing it in again with its stored password when none is cached.
 */
public abstract class UdinicAccountAuthenticator<U extends UserAccount> extends AbstractAccountAuthenticator {

    /**
     * Rebuilds the user of a device account from what the device keeps of it.
     */
    public interface UserAccountOnDeviceInformationsLoader<U> {
        /**
         * Called only when the account has a stored password; the user it returns is passed to
         * userSignIn.
         */
        U loadUserAccountFromAccountInformation(AccountManager am, Account account, String password);
    }

    /**
     * The log prefix is the runtime subclass's simple name.
     */
    private String TAG = this.getClass().getSimpleName();

    private final Context mContext;

    /**
     * The login screen opened both for new accounts and for accounts without a usable token.
     */
    private final Class<? extends AuthenticatorActivity<U, ?>> authenticatorActivityClass;

    private final UserAccountOnDeviceInformationsLoader<U> userAccountLoader;

    public UdinicAccountAuthenticator(Context context,
            Class<? extends AuthenticatorActivity<U, ?>> authenticatorActivityClass,
            UserAccountOnDeviceInformationsLoader<U> userAccountLoader) {
        super(context);
        this.mContext = context;
        this.authenticatorActivityClass = authenticatorActivityClass;
        this.userAccountLoader = userAccountLoader;
    }

    /**
     * Signs the user in on the server.
     *
     * @return the token, or null when the server refuses the user
     */
    protected abstract String userSignIn(U user, String authTokenType) throws Exception;

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        Log.d("udinic", TAG + "> addAccount");
        // The login screen receives the AccountManager response so it can hand its result back,
        // and IS_ADDING_ACCOUNT set to true marks a new account.
        final Intent intent = new Intent(mContext, authenticatorActivityClass);
        intent.putExtra("ACCOUNT_TYPE", accountType);
        intent.putExtra("IS_ADDING_ACCOUNT", true);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        final Bundle bundle = new Bundle();
        // Returning an intent instead of a result asks AccountManager to show that screen.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        Log.d("udinic", TAG + "> getAuthToken");
        final AccountManager am = AccountManager.get(mContext);
        // Gets the cached token for this account and token type, or null.
        String authToken = am.peekAuthToken(account, authTokenType);

        // No cached token: an account with a password of its own signs in again with it.
        if (TextUtils.isEmpty(authToken)) {
            // Without a stored password there is nothing to sign in with, so the code skips
            // straight to the login screen.
            final String password = am.getPassword(account);
            if (!TextUtils.isEmpty(password)) {
                try {
                    // A failed sign-in is only logged: authToken stays empty and control falls
                    // through to the login screen, and a null returned by userSignIn does the
                    // same.
                    authToken = userSignIn(userAccountLoader.loadUserAccountFromAccountInformation(am, account, password),
                            authTokenType);
                } catch (Exception e) {
                    Log.e("udinic", TAG + "> getAuthToken", e);
                }
            }
        }

        // Both a cached token and a newly signed-in token leave through this bundle, together with
        // the account's name and type.
        if (!TextUtils.isEmpty(authToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }

        // Otherwise the user signs in on the login screen.
        final Intent intent = new Intent(mContext, authenticatorActivityClass);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("ACCOUNT_TYPE", account.type);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        intent.putExtra("IS_ADDING_ACCOUNT", false);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type itself serves as the label.
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // Reports that the account has none of the requested features, whatever they are.
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
