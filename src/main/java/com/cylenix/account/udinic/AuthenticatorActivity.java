/*
 * onCreate sets the subclass's layout before it asks for any views, wires the submit view to
 * onSubmitUserLogin, and wires the sign-up view to start the sign-up screen for a result. An OK
 * result from that screen goes to finishLogin together with the token it carries.
 */
package com.cylenix.account.udinic;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Base for login screens started by an account authenticator: a subclass supplies the layout, its
 * views, the user typed in and the sign-up screen, and onCreate wires them together. A finished
 * sign-up is a login: its result goes to finishLogin.
 */
public abstract class AuthenticatorActivity<U extends UserAccount, S extends SignUpActivity<U>>
        extends AccountAuthenticatorActivity {

    /**
     * This request code marks a result as coming from the sign-up screen.
     */
    private static final int REQ_SIGNUP = 1;

    /**
     * The log tag is the runtime subclass's simple name.
     */
    protected String TAG = this.getClass().getSimpleName();

    /**
     * Set in onCreate, and null before that.
     */
    protected AccountManager mAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any of the abstract view getters are called below.
        setContentView(getLoginLayoutResource());
        mAccountManager = AccountManager.get(getBaseContext());

        // An existing account being signed in again shows its name.
        String accountName = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (accountName != null) {
            setAccountNameIntoLayout(accountName);
        }

        // getAuthenticateSubmitView must not return null, or this line throws.
        getAuthenticateSubmitView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSubmitUserLogin();
            }
        });

        // The sign-up screen gets this screen's extras, so it knows the account type.
        getGoToNewUserSignupView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent signup = new Intent(getBaseContext(), getSignUpActivityClassImplementation());
                if (getIntent().getExtras() != null) {
                    signup.putExtras(getIntent().getExtras());
                }
                startActivityForResult(signup, REQ_SIGNUP);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the sign-up screen counts; a cancelled sign-up or any other
        // request goes to the superclass. An OK result must carry an intent, because data is read
        // from it.
        if (requestCode == REQ_SIGNUP && resultCode == RESULT_OK) {
            finishLogin(data, data.getStringExtra(AccountManager.KEY_AUTHTOKEN));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Signs in the user typed into the layout (see getUserModelFromUI).
     */
    public abstract void onSubmitUserLogin();

    /**
     * Ends the login with the signed-in account: the intent holds its name, type, token and
     * password.
     */
    protected abstract void finishLogin(Intent intent, String authToken);

    /**
     * @return Layout resource to be populated in this activity
     */
    protected abstract int getLoginLayoutResource();

    /**
     * Returns the screen that the sign-up button starts.
     */
    protected abstract Class<S> getSignUpActivityClassImplementation();

    protected abstract void setAccountNameIntoLayout(String accountName);

    /**
     * @return View to be used as trigger for the login
     */
    protected abstract View getAuthenticateSubmitView();

    /**
     * Returns the user built from the login fields.
     */
    protected abstract U getUserModelFromUI();

    /**
     * @return View to be used as trigger for the sign-up screen
     */
    protected abstract View getGoToNewUserSignupView();
}
