/*
 * Plugs this app's pieces into a generic authenticator service base class: the login activity
 * class, a loader that turns a stored device account into a User, and the authenticator instance
 * itself.
 */
package co.ralbedex.reader.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import co.ralbedex.sdk.store.models.User;

import com.cylenix.account.udinic.UdinicAccountAuthenticator;
import com.cylenix.account.udinic.UdinicAuthenticatorService;

public class RalbedexAuthenticatorService extends
UdinicAuthenticatorService<User, RalbedexSignUpActivity,
RalbedexAuthenticatorActivity, RalbedexAccountAuthenticator> {

	@Override
	protected Class<RalbedexAuthenticatorActivity> getAuthenticatorActivityImplementation() {
		return RalbedexAuthenticatorActivity.class;
	}

	@Override
	protected UdinicAccountAuthenticator.UserAccountOnDeviceInformationsLoader<User> getUserAccountOnDeviceInformationsLoader() {
		return new UdinicAccountAuthenticator.UserAccountOnDeviceInformationsLoader<User>() {
			@Override
			public User loadUserAccountFromAccountInformation(
					AccountManager am, Account account, String password) {

				// The User is built from the account name and the password passed in, with no
				// other account data read.
				return new User(account.name, password);
			}
		};
	}

	@Override
	protected RalbedexAccountAuthenticator getAccountAuthenticator(
			UdinicAccountAuthenticator.UserAccountOnDeviceInformationsLoader<User> userAccountOnDeviceInformationsLoader,
			Class<RalbedexAuthenticatorActivity> authenticatorActivityImplementationClass) {
		// The authenticator gets the service's base context along with the activity class and
		// loader supplied by the other two overrides.
		return new RalbedexAccountAuthenticator(this.getBaseContext(),
				authenticatorActivityImplementationClass, userAccountOnDeviceInformationsLoader);
	}
}
