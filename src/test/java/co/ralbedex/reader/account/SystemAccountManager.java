/*
 * Replaces Robolectric's addAccount, getAuthToken and removeAccount with calls into the app's own
 * authenticator. Each call builds a Result, binds a new instance of the service resolved for the
 * authenticator action, and passes it a response whose answer completes that Result. All other
 * AccountManager methods keep ShadowAccountManager's lists, which is also where
 * removeAccountExplicitly and the tests' explicitly added accounts live. A Result set to null
 * means failure.
 */
package co.ralbedex.reader.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

/**
 * Plays Android's account service, where Robolectric's AccountManager only keeps lists: adding and
 * removing an account go through the binder of the authenticator service that the manifest
 * declares (so does asking for a token), from any thread; a screen it answers with is started from
 * the caller's activity, its result posted to the caller's callback on its handler or the main thread.
 */
@Implements(AccountManager.class)
public class SystemAccountManager extends ShadowAccountManager {

	@Implementation
	protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options, Activity activity,
			AccountManagerCallback<Bundle> callback, Handler handler) {
		// Created before the call, because the authenticator may answer inside it or later from
		// another thread.
		Result<Bundle> result = new Result<>(callback, handler);
		try {
			authenticator().addAccount(response(result, activity), accountType, authTokenType, requiredFeatures, options);
		} catch (Exception e) {
			// Failures to bind or call the authenticator become unchecked, so the calling test
			// fails at once.
			throw new IllegalStateException(e);
		}
		// getResult does not wait: a Result not yet set throws OperationCanceledException. Callers
		// that read it directly need an authenticator that answers within the call.
		return result;
	}

	@Implementation
	protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
			Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
		Result<Bundle> result = new Result<>(callback, handler);
		try {
			authenticator().getAuthToken(response(result, activity), account, authTokenType, options);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	/** The answer goes to the caller, or, when it is a screen, starts it from the caller's activity. */
	private static IAccountAuthenticatorResponse response(final Result<Bundle> result, final Activity activity) {
		return new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle bundle) {
				// An intent under KEY_INTENT means the authenticator wants a screen shown instead
				// of giving a result.
				Intent screen = bundle.getParcelable(AccountManager.KEY_INTENT);
				if (screen != null) {
					// The future is then never set, and activity must not be null for callers
					// whose authenticator may answer with a screen.
					activity.startActivity(screen);
				} else {
					result.set(bundle);
				}
			}
			public void onRequestContinued() {
			}
			public void onError(int code, String message) {
				// An error completes with null, so isCancelled turns true and getResult throws.
				result.set(null);
			}
		};
	}

	@Implementation
	protected AccountManagerFuture<Boolean> removeAccount(final Account account,
			AccountManagerCallback<Boolean> callback, Handler handler) {
		Result<Boolean> result = new Result<>(callback, handler);
		try {
			authenticator().getAccountRemovalAllowed(new IAccountAuthenticatorResponse.Stub() {
				public void onResult(Bundle bundle) {
					// A bundle without the key reads as false, which counts as a refusal.
					boolean allowed = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
					// The account leaves the shadow's lists only when removal is allowed, because
					// && skips the removal otherwise.
					result.set(allowed && removeAccountExplicitly(account));
				}
				public void onRequestContinued() {
				}
				public void onError(int code, String message) {
					// An error counts as a refusal: the future holds false rather than null, so
					// getResult returns it.
					result.set(false);
				}
			}, account);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	/**
	 * A new service instance per call, so nothing the authenticator object holds carries over
	 * between calls.
	 */
	private static IAccountAuthenticator authenticator() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The caller here is Android's account service, which holds this permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(context.getPackageName());
		// Resolved from the manifest by the authenticator action within this package. If none is
		// declared, declared is null and the exception is wrapped by the caller.
		ResolveInfo declared = context.getPackageManager().resolveService(bind, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Service> service = (Class<? extends Service>) Class.forName(declared.serviceInfo.name);
		// Not the controller's create(): it wants the main thread and runs what waits there.
		Service created = Robolectric.buildService(service, bind).get();
		// onCreate is called directly on whichever thread called AccountManager, and nothing
		// queued on the main thread runs here.
		created.onCreate();
		return IAccountAuthenticator.Stub.asInterface(created.onBind(bind));
	}

	/**
	 * A one-shot future. set marks it done and runs the callback, if there is one, by posting it.
	 */
	private static class Result<T> implements AccountManagerFuture<T> {
		private final AccountManagerCallback<T> callback;
		private T value;
		private boolean done;

		Result(AccountManagerCallback<T> callback, Handler handler) {
			// With no handler, the callback goes to the main thread, as AccountManager does.
			Handler to = handler != null ? handler : new Handler(Looper.getMainLooper());
			// The callback is posted, never run inside set, so it runs only when that looper is
			// run.
			this.callback = callback == null ? null : future -> to.post(() -> callback.run(future));
		}

		void set(T value) {
			this.value = value;
			done = true;
			if (callback != null) {
				callback.run(this);
			}
		}

		public T getResult() throws OperationCanceledException {
			// Null stands for failure, so no caller can receive a null value as a result.
			if (value == null) {
				throw new OperationCanceledException();
			}
			return value;
		}

		public T getResult(long timeout, TimeUnit unit) throws OperationCanceledException {
			// The timeout is ignored and nothing waits.
			return getResult();
		}

		public boolean cancel(boolean mayInterruptIfRunning) {
			// Cancelling is not supported and always reports false.
			return false;
		}

		public boolean isCancelled() {
			return done && value == null;
		}

		public boolean isDone() {
			return done;
		}
	}
}
