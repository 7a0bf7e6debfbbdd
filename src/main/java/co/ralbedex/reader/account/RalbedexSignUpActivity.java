/*
 * Registration screen that creates a new account on the server and hands the result back to the
 * account framework. createAccount reads the fields and checks them with UserValidator; if they
 * pass, it sends a registerUser JSON-RPC request through CacheJsonDao while a progress dialog is
 * shown. The parser maps the server's result code into RegisterUserResult. The data listener then
 * either shows an already-exists toast, or finishes with RESULT_OK and a bundle holding the
 * account name, type, token and password. The exception and bad-response listeners close the
 * dialog and report the error, and a missing connection stops before any request is sent.
 */
package co.ralbedex.reader.account;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.ralbedex.reader.R;
import co.ralbedex.sdk.store.models.User;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.appsflyer.AppsFlyerLib;
import com.cylenix.account.udinic.SignUpActivity;
import com.cylenix.net.utils.ConnectivityInfo;
import com.cylenix.validation.EmailValidation;
import com.cylenix.widget.alert.AlertDialogUtils;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RalbedexSignUpActivity extends SignUpActivity<User> {

	/**
	 * Shown while the request runs and cancelled by each of the three listeners. It stays null
	 * until the first request starts.
	 */
	private ProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void createAccount() {
		// get confirm password
		final String confirmPass = ( (EditText) findViewById(R.id.confirm_accountPassword)).getText()
				.toString().trim();

		// Both fields arrive trimmed, so a password made only of spaces becomes empty and fails
		// validation.
		final User userAccount = getUserModelFromUI();

		// Validation shows its own alerts, and nothing is sent unless every check passes.
		final boolean isValid = UserValidator.validate(this, userAccount, confirmPass);

		if (isValid) {
			startRegistrationProcess(userAccount);
		}
	}

	private void startRegistrationProcess(final User userAccount) {
		final String method = "registerUser";
		final String publicURL = WebServiceRemoteURL.getPublicURL();
		// The server call carries only email and password; the profile fields below are always
		// sent as empty strings.
		final Map<String,Object> params = new HashMap<String,Object>();
		params.put("email", userAccount.getAccountName());
		params.put("password", userAccount.getPassword());
		// firstname
		params.put("firstname", "");
		// lastname
		params.put("lastname", "");
		// birth date
		params.put("birth", "");
		// gender
		params.put("gender", "");

		final JsonRpcClient registerUserJsonRpcClient = new JsonRpcClient(publicURL, method);
		registerUserJsonRpcClient.setRequestParams(params);

		// Failures reported as exceptions land here: the dialog is closed and a generic error
		// alert is shown.
		final CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {
			@Override
			public void onExceptionOccurred(JsonRpcClient jsonRpcClient, Exception e) {
				if (waitDialog!=null) {waitDialog.cancel();}
				final String message =
						RalbedexSignUpActivity.this.getResources()
						.getString(R.string.general_error_message);
				showErrorMessage(RalbedexSignUpActivity.this, message);
			}
		};

		final CacheJsonDao.OnRemoteDataReceivedListener<RegisterUserResult> onRemoteDataReceivedListener =
				new CacheJsonDao.OnRemoteDataReceivedListener<RegisterUserResult>() {
					@Override
					public void onDataReceived(RegisterUserResult registerUserResultInfo) {
						try {
							final RegisterUserResult.ResultCode resultCode = registerUserResultInfo.getResultCode();
							final Resources resources = RalbedexSignUpActivity.this.getResources();
							// An email that is already registered leaves the screen open so the
							// user can correct it.
							if (RegisterUserResult.ResultCode.USER_ALREADY_EXISTS.equals(resultCode)) {
								final String message = resources
										.getString(R.string.register_user_already_exists_result_message);
								Toast.makeText(RalbedexSignUpActivity.this.getBaseContext(),
										message, Toast.LENGTH_LONG).show();
							}
							else if (RegisterUserResult.ResultCode.USER_REGISTERED_OK.equals(resultCode)) {
								// The bundle uses AccountManager's standard keys plus the password
								// under USER_PASS. It is returned as the activity result before
								// the screen finishes.
								final Bundle data = new Bundle();
								final String loggedInToken = registerUserResultInfo.getLoggedInToken();
								data.putString(AccountManager.KEY_ACCOUNT_NAME,
										userAccount.getAccountName());
								data.putString(AccountManager.KEY_ACCOUNT_TYPE,
										mAccountType);
								data.putString(AccountManager.KEY_AUTHTOKEN,
										loggedInToken);
								data.putString("USER_PASS",
										userAccount.getPassword());

								final Intent intent = new Intent();
								intent.putExtras(data);
								RalbedexSignUpActivity.this.setResult(RESULT_OK, intent);
								RalbedexSignUpActivity.this.finish();
							}
							else {
								// Any other value shows a diagnostic toast. Numeric codes other
								// than the two known ones are already rejected while parsing.
								final String message = RegisterUserResult.ResultCode.class.getSimpleName()
										+ " returns a value unexpected!";
								Toast.makeText(RalbedexSignUpActivity.this.getBaseContext(),
										message, Toast.LENGTH_LONG).show();
							}
						}
						finally {
							// The finally block closes the dialog even if a branch above throws.
							if (waitDialog!=null) {waitDialog.cancel();}
						}
					}
				};

				final CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {
					@Override
					public void onBadResponseReceived(JSONRPC2Response response) {
						// A response the client reports as bad is shown as raw JSON in a toast.
						if (waitDialog!=null) {waitDialog.cancel();}
						Toast.makeText(RalbedexSignUpActivity.this.getBaseContext(),
								response.toJSONString(), Toast.LENGTH_LONG).show();
					}
				};

				final JsonParser<RegisterUserResult> userRegistrationJsonParser =
						new JsonParser<RegisterUserResult>() {
					@Override
					public RegisterUserResult parseJson(
							String jsonResponseObjectString) throws Exception {
						final JSONObject jsonObject =
								new JSONObject(jsonResponseObjectString);
						// getInt throws if result_code is missing or not numeric, and the
						// constructor throws for any code other than 0 or 1, so parsing fails in
						// both cases.
						final int resultCode = jsonObject.getInt("result_code");
						final RegisterUserResult registerUserResult = new RegisterUserResult(resultCode);
						// The token is read only for a successful registration, and a missing
						// token field then makes parsing fail. The registration event is also
						// tracked here, at parse time.
						if (RegisterUserResult.ResultCode.USER_REGISTERED_OK.equals(registerUserResult.getResultCode())) {
							final String loggedInToken = jsonObject.getString("token");
							registerUserResult.setLoggedInToken(loggedInToken);

							final AppsFlyerLib instance = AppsFlyerLib.getInstance();
							instance.trackEvent(
									RalbedexSignUpActivity.this,
									"REGISTRATION", new HashMap<String, Object>());
						}
						return registerUserResult;
					}
				};

				final CacheJsonDao<RegisterUserResult> registerUserCacheJsonDao =
						new CacheJsonDao<RegisterUserResult>(
								this,
								registerUserJsonRpcClient,
								userRegistrationJsonParser);

				// All three listeners are attached before loadRemoteData, so every outcome has a
				// handler.
				registerUserCacheJsonDao.setOnRemoteDataReceivedListener(onRemoteDataReceivedListener);
				registerUserCacheJsonDao.setOnBadResponseListener(onBadResponseListener);
				registerUserCacheJsonDao.setOnExceptionListener(onExceptionListener);
				// Without a connection, no dialog is shown and no request is sent; the user only
				// sees an alert.
				if (ConnectivityInfo.isConnectionAvailable(this)) {
					final String loading_data_message =
							this.getResources().getString(R.string.loading_data_message);
					waitDialog = ProgressDialog.show(this, loading_data_message, "");
					registerUserCacheJsonDao.loadRemoteData();
				}
				else {
					final String message =
							this.getResources().getString(R.string.no_connection_available_error);
					showErrorMessage(this, message);
				}
	}

	/**
	 * Shows a simple alert with an empty title and one confirm button whose listener takes no
	 * action.
	 */
	private static void showErrorMessage(Activity activity, String message) {
		final String confirmString =
				activity.getResources().getString(R.string.confirm_string);
		AlertDialogUtils.createSimpleAlert(activity, "",
				message, confirmString,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED is set before the default back handling finishes the activity, so the
		// caller sees the sign-up as cancelled.
		this.setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected int getSignupLayoutResource() {
		return R.layout.account_register_layout;
	}

	@Override
	protected View getSignupSubmitView() {
		return findViewById(R.id.submit);
	}

	/**
	 * Builds a User from the email and password fields, both trimmed; createAccount reads the
	 * confirm field separately.
	 */
	protected User getUserModelFromUI() {
		final String accountName = ((EditText) findViewById(R.id.accountName))
				.getText().toString().trim();
		final String accountPassword = ((EditText) findViewById(R.id.accountPassword))
				.getText().toString().trim();

		final User user = new User();
		user.setAccountName(accountName);
		user.setPassword(accountPassword);
		return user;
	}

	@Override
	protected void onCreateCustomization() {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Parsed server answer: the result code and, for a successful registration, the token that
	 * logs the new user in.
	 */
	static class RegisterUserResult implements Serializable {
		private static final long serialVersionUID = 7743920396112302637L;

		/**
		 * Each constant carries the integer the server uses for it in result_code.
		 */
		enum ResultCode {
			USER_ALREADY_EXISTS(0),
			USER_REGISTERED_OK(1);

			int resultCodeInt;
			private ResultCode(int resultCode) {
				this.resultCodeInt = resultCode;
			}
			public int getResultCodeInt() {
				return resultCodeInt;
			}
		}

		public RegisterUserResult(int resultCode) {
			this.resultCode = convertResultCodeIntToEnum(resultCode);
		}

		/**
		 * Example: 0 gives USER_ALREADY_EXISTS, 1 gives USER_REGISTERED_OK, and 2 throws
		 * IllegalStateException.
		 */
		private static ResultCode convertResultCodeIntToEnum(int _resultCode) {
			final ResultCode code;
			if (ResultCode.USER_ALREADY_EXISTS.getResultCodeInt() == _resultCode) {
				code = ResultCode.USER_ALREADY_EXISTS;
			}
			else if (ResultCode.USER_REGISTERED_OK.getResultCodeInt() == _resultCode) {
				code = ResultCode.USER_REGISTERED_OK;
			}
			else {
				throw new IllegalStateException(RegisterUserResult.class.getSimpleName()
						+ " resultCode " + _resultCode + " is not supported!");
			}
			return code;
		}

		private ResultCode resultCode;
		private String loggedInToken;

		public void setLoggedInToken(String loggedInToken) {
			this.loggedInToken = loggedInToken;
		}
		public String getLoggedInToken() {
			return loggedInToken;
		}

		public ResultCode getResultCode() {
			return resultCode;
		}
		public void setResultCode(ResultCode resultCode) {
			this.resultCode = resultCode;
		}
	}

	/**
	 * Runs every check rather than stopping at the first failure, so one submission can show two
	 * alerts before returning false.
	 */
	static class UserValidator {
		public static boolean validate(Activity activity, User userAccount, String confirmPass) {
			if (userAccount == null) {
				throw new IllegalArgumentException(User.class.getSimpleName()
						+ " cannot be null in validate method");
			}

			boolean valid = true;

			final Resources resources = activity.getResources();
			final String wrong_email_address_message =
					resources.getString(R.string.wrong_email_address_message);
			final String registration_wrong_password_message =
					resources.getString(R.string.registration_wrong_password_message);

			// check if password meets requirement
			if ( (userAccount.getPassword() != null) && (confirmPass != null) ) {
				// The password check runs only when both password and confirmation are non-null.
				// An empty password is rejected before the two are compared.
				if (userAccount.getPassword().equals("")) {
					showErrorMessage(activity, registration_wrong_password_message);
					valid = false;
				}
				else {
					// The comparison is exact on trimmed input: "abc " and "abc" match after
					// trimming, while "abc" and "Abc" do not.
					if (!userAccount.getPassword().equals(confirmPass)) {
						final String password_and_confirm_password_not_equals = activity.getResources()
								.getString(R.string.signup_password_and_confirm_not_equals);
						showErrorMessage(activity, password_and_confirm_password_not_equals);
						valid = false;
					}
				}
			}

			// validate email address
			if (userAccount.getAccountName() != null) {
				// A null account name skips email validation and leaves the result unchanged.
				final boolean isValidEmailAddress = EmailValidation.isValidEmail(userAccount.getAccountName());
				if (!isValidEmailAddress) {
					showErrorMessage(activity, wrong_email_address_message);
					valid = false;
				}
			}

			return valid;
		}
	}
}
