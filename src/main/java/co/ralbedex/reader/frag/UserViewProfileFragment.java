/*
 * Shows the signed-in user's profile screen and lets the user remove the account. onCreateView
 * fetches user details with a getUserDetail JSON-RPC call, and each callback closes the activity's
 * wait dialog: data draws the view, while an exception or a bad response shows the general error
 * page. The remove button goes through a confirm dialog, a Facebook logout and an AsyncTask that
 * removes the account and cleans the download queue, then resets the activity's login label and
 * registers a new-account handler. onActivityResult switches the account in use after an account
 * pick.
 */
package co.ralbedex.reader.frag;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.account.AccountUtils;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.download.ComicContentDownloadsQueueManager;
import co.ralbedex.sdk.store.models.User;
import co.ralbedex.sdk.store.models.user.JsonUserParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.net.utils.ConnectivityInfo;
import com.cylenix.widget.alert.AlertDialogUtils;
import com.facebook.login.LoginManager;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import org.apache.log4j.Logger;

public class UserViewProfileFragment extends AbstractStoreFragment {

	/**
	 * Key passed to the error pages and used to pop this fragment from the back stack after a
	 * removal.
	 */
	public static final String TAG = "tag_user_profile_fragment";

	private User user;
	Logger logger = Logger.getLogger(UserViewProfileFragment.class);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Titles the hosting activity with the login label as soon as the fragment is created,
		// before any view exists.
		getStoreActivity().setTitle(R.string.login_label);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.user_profile_view_layout, container, false);

		/**
		 * Listeners
		 */
		CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {
			public void onExceptionOccurred(final JsonRpcClient jsonRpcClient, Exception e) {
				StoreTemplateUtils.showGeneralErrorPage(getActivity(), UserViewProfileFragment.TAG, e, null);
				getStoreActivity().closeDialog();
			}
		};

		CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {
			public void onBadResponseReceived(final JSONRPC2Response response) {
				// Falls back to an empty message when the response or its error is null, so the
				// error page always receives a string.
				String errorMessage = "";
				if (response != null) {
					if (response.getError() != null) {
						errorMessage = response.getError().toString();
					}
				}
				StoreTemplateUtils.showGeneralErrorPage(getActivity(), UserViewProfileFragment.TAG, null, errorMessage);
				getStoreActivity().closeDialog();
			}
		};

		/*
		 * Get Cached Authentication Token
		 */
		Account account = AccountUtils.getCurrentAccountInUse(getActivity());
		// The token belongs to the account currently in use and ends up embedded in the private
		// URL below.
		String authToken = AccountUtils.getCachedAuthToken(getActivity(), account, ConstantsStore.account.AUTHTOKEN_TYPE);

		/*
		 * Get Webservices Url.
		 */
		String apiUrl = WebServiceRemoteURL.getPrivateURL(authToken);
		JsonRpcClient jsonRpcClient = new JsonRpcClient(apiUrl, "getUserDetail");
		final JsonUserParser jsonUserParser = new JsonUserParser();

		CacheJsonDao<User> cacheJsonDao = new CacheJsonDao<User>(getActivity(), jsonRpcClient, jsonUserParser,
				ConstantsStore.webservicecaches.NO_CACHE);
		cacheJsonDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<User>() {
			public void onDataReceived(final User result) {
				// Stores the user before drawing; the wait dialog closes only after the view is
				// filled in.
				user = result;
				drawView(rootView);
				getStoreActivity().closeDialog();
			}
		});
		cacheJsonDao.setOnExceptionListener(onExceptionListener);
		cacheJsonDao.setOnBadResponseListener(onBadResponseListener);

		boolean isConnectionAvailable = ConnectivityInfo.isConnectionAvailable(getActivity());
		// Offline, no request is sent and no wait dialog opens; the no-connection page is shown
		// instead.
		if (isConnectionAvailable) {
			/* Load remote data */
			cacheJsonDao.loadRemoteData();
			getStoreActivity().showWaitDialog();
		} else {
			StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), UserViewProfileFragment.TAG);
		}

		return rootView;
	}

	/**
	 * Shows the account name read from preferences rather than from the fetched user, and wires
	 * the remove button.
	 */
	private void drawView(View rootView) {
		TextView userAccountNameTextView = rootView.findViewById(R.id.user_profile_view_accountname_value);
		String accountNameInUseStringFromPreferences = AccountUtils.getAccountNameInUseStringFromPreferences(getActivity());
		userAccountNameTextView.setText(accountNameInUseStringFromPreferences);

		TextView buttonLogoutRemoveAccount = rootView.findViewById(R.id.user_profile_view_remove_account_button);
		buttonLogoutRemoveAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Resources resources = getResources();
				String confirm_remove_account_message = resources.getString(R.string.confirm_remove_account_message);
				final String cancelText = resources.getString(R.string.cancel_string);
				final String okText = resources.getString(R.string.confirm_string);

				// Confirming logs out of Facebook on the main thread before the account removal
				// starts in the background.
				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/* Get Logout from facebook */
						LoginManager.getInstance().logOut();

						/* Remove Account */
						final Activity activity = getActivity();
						// activity is captured at click time and used later by the task for the
						// download-queue cleanup and the StoreActivity check.
						final AsyncTask<Void, Void, RemoveAccountResult> removeAccountAsyncTask = new AsyncTask<Void, Void, RemoveAccountResult>() {

							protected RemoveAccountResult doInBackground(Void... params) {
								RemoveAccountResult removeAccountResult = new RemoveAccountResult();
								// When no user is logged in, the result stays false with no
								// exception, so the generic error alert appears even though
								// nothing was attempted.
								boolean userLoggedIn = AccountUtils.isUserLoggedIn(getActivity());
								if (userLoggedIn) {
									try {
										String accountName = AccountUtils.getAccountNameInUseStringFromPreferences(getActivity());
										// A null account name skips removal and queue cleanup yet
										// still reports success; for example, a logged-in state
										// with no stored name leads to the success toast.
										if (accountName != null) {
											AccountUtils.removeAccount(getActivity(), accountName, ConstantsStore.account.AUTHTOKEN_TYPE);
											// Runs only after removeAccount returns; if either
											// call throws, the result becomes failure.
											ComicContentDownloadsQueueManager.clean(activity);
										}
										removeAccountResult.result = true;
									} catch (Exception e) {
										removeAccountResult.exception = e;
										removeAccountResult.result = false;
										if (logger != null) {
											logger.error("Error on remove account", e);
										}
									}
								}
								return removeAccountResult;
							}

							protected void onPostExecute(RemoveAccountResult result) {
								super.onPostExecute(result);
								// The wait dialog opened before execute is closed on both
								// outcomes.
								getStoreActivity().closeDialog();
								if (result != null && result.result) {
									// Only a StoreActivity gets its login label reset, this
									// fragment popped and a new-account handler registered; the
									// success toast shows in either case.
									if (activity instanceof StoreActivity) {
										StoreActivity mainActivity = (StoreActivity) activity;
										TextView userLoginTextView = mainActivity.getUserLoginTextView();
										userLoginTextView.setText(R.string.login_label);
										userLoginTextView.invalidate();
										mainActivity.getFragmentsController().removeFragmentFromBackStack(TAG);
										//GENERATE NEW ACCOUNT
										mainActivity.registerHandlerOnAddNewAccount(ConstantsStore.account.ACCOUNT_TYPE,
												"Full access");
									}
									String accountRemovedConfirmationMessage = resources
											.getString(R.string.account_removed_confirmation_message);
									Toast.makeText(getActivity(), accountRemovedConfirmationMessage, Toast.LENGTH_LONG).show();
								} else {
									String general_error_message = resources.getString(R.string.general_error_message);
									// Covers both a caught exception and the not-logged-in case;
									// the stored exception is only logged, never shown.
									AlertDialog alertDialog = AlertDialogUtils.createSimpleAlert(getActivity(), "", general_error_message, "Ok", null);
									alertDialog.show();
								}
							}
						};

						// SHOW WAIT DIALOG
						getStoreActivity().showWaitDialog();

						// EXECUTED
						removeAccountAsyncTask.execute();
					}
				};
				// Cancel just closes the dialog and changes nothing.
				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

				AlertDialog dialog = AlertDialogUtils.createConfirmDialog(getActivity(), "", confirm_remove_account_message, cancelText, okText, cancelListener,
						okListener);
				dialog.show();
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the account picker's request with RESULT_OK switches the account in use to the returned account
		// name.
		if (requestCode == ConstantsStore.account.PICK_ACCOUNT_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				/* AccountData */
				String addedAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				AccountUtils.setCurrentAccountInUse(getActivity(), addedAccountName);
			}
		}
	}
}
