package com.cylenix.account.udinic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base for sign-up screens: a subclass supplies the layout, the submit view and the account
 * creation, and onCreate wires them together.
 */
public abstract class SignUpActivity<U extends UserAccount> extends Activity {

    protected String TAG = this.getClass().getSimpleName();
    
    protected String mAccountType;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Get account type used later at createAccount call
        mAccountType = getIntent().getStringExtra("ACCOUNT_TYPE");

        // Set layout
        setContentView(getSignupLayoutResource());

        // Register submit button with callback
        View signUpButton = getSignupSubmitView();
        // getSignupSubmitView is called after setContentView, so it can look its view up in the
        // new layout. A null return throws a NullPointerException here.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                createAccount();
            }
        });

        // Runs last, once the layout and the click listener exist, so subclasses can find views
        // and replace the listener.
        onCreateCustomization();
    }
    
    protected abstract void onCreateCustomization();

    @Override
    public void onBackPressed() {
        // Leaving with back always reports RESULT_CANCELED to the caller before the activity
        // finishes.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Get Signup View layout.
     * Typical use:
     * R.layout.signup_activity
     *
     * @return Layout resource to be populated in this activity
     */    
    protected abstract int getSignupLayoutResource();

    /**
     * Get View to be used as trigger for signup.
     * Typical use:
     * R.id.signup_button
     *
     * @return View to be used as trigger for signup
     */
    protected abstract View getSignupSubmitView();

    /**
     * Implement actual process of creating and adding users account.
     */
    protected abstract void createAccount();

}
