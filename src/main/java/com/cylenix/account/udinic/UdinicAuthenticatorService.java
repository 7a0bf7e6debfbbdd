/*
 * Binds the account authenticator that a concrete subclass supplies. On the first bind, onBind
 * asks the subclass for a loader of on-device account data and for the sign-in activity class,
 * passes both to the subclass's factory, keeps the result and returns its binder. The four type
 * parameters tie the account, sign-up activity, sign-in activity and authenticator types together,
 * so the factory's arguments and its result always match.
 */
package com.cylenix.account.udinic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that Android binds for the account type: it hands out the subclass's authenticator.
 */
public abstract class UdinicAuthenticatorService<U extends UserAccount, S extends SignUpActivity<U>,
        A extends AuthenticatorActivity<U, S>, AA extends UdinicAccountAuthenticator<U>> extends Service {

    /**
     * Null until the first bind; every later bind reuses this instance and so returns the same
     * binder.
     */
    private AA authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        // Made here and not in a field initialiser: the subclass builds it with the service's
        // base context, which exists only once the service is attached.
        if (authenticator == null) {
            authenticator = getAccountAuthenticator(getUserAccountOnDeviceInformationsLoader(),
                    getAuthenticatorActivityImplementation());
        }
        return authenticator.getIBinder();
    }

    protected abstract Class<A> getAuthenticatorActivityImplementation();

    protected abstract UdinicAccountAuthenticator.UserAccountOnDeviceInformationsLoader<U> getUserAccountOnDeviceInformationsLoader();

    protected abstract AA getAccountAuthenticator(
            UdinicAccountAuthenticator.UserAccountOnDeviceInformationsLoader<U> userAccountOnDeviceInformationsLoader,
            Class<A> authenticatorActivityImplementationClass);
}
