/*
 * Models the account that the authenticator handles through UserAccount. It is filled either by
 * the constructors and setters or by Gson from the user's detail JSON, which can use the
 * no-argument constructor.
 */
package co.ralbedex.sdk.store.models;

import com.cylenix.account.udinic.UserAccount;

import java.io.Serializable;

/**
 * A store user: the account name is the e-mail address.
 */
public class User implements UserAccount, Serializable {

	private static final long serialVersionUID = 1L;

	private String accountName;

	private String password;

	private String firstname;

	private String lastname;

	public User() {
	}

	/**
	 * Holds sign-in credentials only; the first name and last name stay null until they are set.
	 */
	public User(String accountName, String password) {
		this.accountName = accountName;
		this.password = password;
	}

	@Override
	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
}
