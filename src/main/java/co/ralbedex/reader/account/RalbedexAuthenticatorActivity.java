/*
 * Signs a user in to the store's server and hands the result back to the Android account
 * framework, either with the typed account name and password or through the Facebook login button.
 * The password path sends the loginUser JSON-RPC call directly. The Facebook path first fetches
 * the Graph profile and then sends loginWithFacebook. Both paths parse the reply into
 * LoginUserResult and show an error dialog for failure codes. On USER_FOUND_OK they go through
 * onLoginSuccessful into finishLogin, which adds or updates the device account and downloads the
 * on-cloud comic list; finishAnyway then returns RESULT_OK and closes the activity. The shared
 * waitDialog opens after each request starts and is closed by the callback that ends it.
 */
package co.ralbedex.reader.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.reader.frag.OnCloudFragment;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.store.db.CompleteComicsDatabase;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.User;
import co.ralbedex.sdk.store.models.comic.JsonComicListParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonParser;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.account.udinic.AuthenticatorActivity;
import com.cylenix.utils.StringTemplate;
import com.cylenix.widget.alert.AlertDialogUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Authenticator activity.
 *
 * Called by the Authenticator and in charge of identifing the user.
 *
 * It sends back to the Authenticator the result.
 *
 * RalbeDex customized class.
 */
public class RalbedexAuthenticatorActivity extends
        AuthenticatorActivity<User, RalbedexSignUpActivity> {
    /**
     * Log4j logger, written to only through logOnFilesystem for Facebook login errors; where its
     * output lands depends on the log4j configuration, not on this class.
     */
    Logger logger = Logger.getLogger(RalbedexAuthenticatorActivity.class);

    /**
     * Progress dialog shown after a remote login request starts; it is null until the first
     * request. Each request replaces it, and every ending callback closes it through
     * cancelWaitingDialog.
     */
    private ProgressDialog waitDialog;

    /**
     * Created in onCreate and fed by onActivityResult; the Facebook SDK routes the login
     * activity's result through it to the callback registered on the login button.
     */
    private CallbackManager callbackManager;

    /**
     * Password given to users who log in through Facebook. onLoginSuccessful puts it under
     * USER_PASS, and finishLogin then stores it as the device account's password.
     */
    private static final String VOID_PASSWORD = "";

    /**
     * Number of touches on the root view in the current window; onResume's touch listener resets
     * it to 1 or increments it.
     */
    private int count = 0;
    /**
     * Start time of the current touch-counting window in milliseconds. It is the time of the touch
     * that opened the window, not of the latest touch, and zero means no touch yet.
     */
    private long startMillis = 0;
    /**
     * Cleared through the synchronized setter just before the Facebook-backed server login starts.
     */
    private boolean isFacebookIntentResponse = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager must exist before registerCallback below and before any activity result
        // arrives, because onActivityResult forwards to it unconditionally.
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = findViewById(R.id.fb_login_button);
        // The email permission is what lets the Graph request later return the email field, which
        // onVbServerRemoteFbLogin treats as required.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        // On success the expiry is formatted and the token goes to the server login; cancelling
        // the Facebook dialog does nothing; an error shows a dialog and is also logged through
        // log4j.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Formats the expiry in the device's default time zone, with ASCII digits whatever the
                // device's language. The resulting string carries no zone offset.
                SimpleDateFormat expirationDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // When the token or its expiry is null, the expiry string stays null and is sent
                // to the server as a null parameter.
                AccessToken accessTokenObject = loginResult.getAccessToken();
                String accessTokenExpirationDateString = null;
                if (accessTokenObject != null) {
                    Date expirationDate = accessTokenObject.getExpires();
                    if (expirationDate != null) {
                        accessTokenExpirationDateString =
                            expirationDateFormat.format(expirationDate);
                    }
                }
                // Starts the server-side login; this callback returns at once because the profile
                // request inside runs asynchronously.
                RalbedexAuthenticatorActivity.this.onVbServerRemoteFbLogin(accessTokenObject, accessTokenExpirationDateString);
            }


            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                // The error text is appended directly to the localized message with no separator
                // between them.
                String message = getString(R.string.facebook_login_error);
                showErrorMessage(message + error.toString());
                logOnFilesystem("FacebookLib login onException", error);
            }
        });
    }

    /**
     * Requests the Facebook profile, then calls the loginWithFacebook JSON-RPC method. Only
     * USER_FOUND_OK goes on to onLoginSuccessful, with the account type fixed to
     * "co.ralbedex.reader".
     */
    protected void onVbServerRemoteFbLogin(AccessToken accessToken, String accessTokenExpirationDateString) {
        // The token string is copied into a final local so the anonymous callbacks below can
        // capture it.
        final String accessTokenString = accessToken.getToken();
        // request the Facebook profile
        GraphRequest request =
                GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                // Logs the whole Graph response at info level before any field is
                                // read.
                                Log.i("GraphRequest",
                                        StringTemplate.template("GraphRequest Profile response >> %s ").args(response.toString())
                                                .message());

                                // Each getString below throws JSONException when its field is
                                // absent, for example when the user did not grant the email
                                // permission. The outer catch then shows the Facebook login error.
                                // Gender, which these permissions do not grant, is optional.
                                try {
                                    String email = object.getString("email");
                                    final String userEmail = email;
                                    // Both location values start out empty. locationName is not
                                    // assigned again in this method and is sent to the server as
                                    // it stands.
                                    String countryIsoCode = "";
                                    String locationName = "";

                                    // The country comes from the app's configured locale, falling
                                    // back to the JVM default locale. For example, a locale of
                                    // fr_BE gives BE. Any exception here is swallowed and leaves
                                    // countryIsoCode unchanged, so the login goes on without it.
                                    try {
                                        Locale currentLocale = getResources().getConfiguration().locale;
                                        if (currentLocale == null) {
                                            currentLocale = Locale.getDefault();
                                        }
                                        countryIsoCode = currentLocale.getCountry();
                                    } catch (Exception fe){}


                                    String lastName = object.getString("last_name");
                                    String firstName = object.getString("first_name");

                                    // Final copies are needed because the anonymous listener
                                    // classes below capture these values.
                                    final String fCountryIsoCode = countryIsoCode;
                                    final String fLastName = lastName;
                                    final String fFirstName = firstName;
                                    String gender = object.optString("gender");

                                    // Facebook Id
                                    final String fbId = object.getString("id");
                                    final String birthdate = "";
                                    final String profilePictureUrl = "";

                                    // send VB server login with Fb infos
                                    String jsonFunctionName = "loginWithFacebook";

                                    // The login goes to the public endpoint, which takes no token;
                                    // finishLogin later uses the private endpoint built from the
                                    // returned auth token.
                                    String remoteUrlService = WebServiceRemoteURL.getPublicURL();
                                    // Each entry becomes a named JSON-RPC parameter.
                                    // fb_access_token_exp_date holds the formatted expiry, such as
                                    // 2030-01-31 14:05:00 in the device's zone, or null when the
                                    // expiry was unknown.
                                    Map<String,Object> params = new HashMap<String, Object>();
                                    params.put("fb_email", userEmail);
                                    params.put("fb_firstname", fFirstName);
                                    params.put("fb_lastname", fLastName);
                                    params.put("fb_birth", birthdate);
                                    params.put("fb_gender", gender);
                                    params.put("fb_user_id", fbId);
                                    params.put("fb_profile_picture_url", profilePictureUrl);
                                    params.put("fb_access_token", accessTokenString);
                                    params.put("fb_access_token_exp_date", accessTokenExpirationDateString);
                                    params.put("country_iso_code", fCountryIsoCode);
                                    params.put("fb_location_city", locationName);

                                    // The client is bound to one URL and one method name; the
                                    // parameters are attached just after.
                                    JsonRpcClient loginWithFbJsonRpcClient = new JsonRpcClient(remoteUrlService, jsonFunctionName);
                                    loginWithFbJsonRpcClient.setRequestParams(params);

                                    // get a callback on exception
                                    CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {
                                        @Override
                                        public void onExceptionOccurred(JsonRpcClient jsonRpcClient, Exception ex) {
                                            Log.e(TAG, "onExceptionOccurred", ex);

                                            Toast.makeText(getBaseContext(), ex.toString(), Toast.LENGTH_LONG)
                                                    .show();
                                            cancelWaitingDialog();
                                        }
                                    };

                                    // getting callback on remote data loaded
                                    CacheJsonDao.OnRemoteDataReceivedListener<LoginUserResult> onRemoteDataReceivedListener =
                                        new CacheJsonDao.OnRemoteDataReceivedListener<LoginUserResult>() {
                                            @Override
                                            public void onDataReceived(LoginUserResult loginUserResult) {
                                                // The code is never null here, because
                                                // LoginUserResult's constructor throws for any
                                                // integer it cannot map.
                                                LoginUserResult.ResultCode resultCode = loginUserResult.getResultCode();
                                                Resources resources = getResources();

                                                String message;
                                                if (LoginUserResult.ResultCode.BLOCKED_USER.equals(resultCode)) {
                                                    message = resources
                                                            .getString(R.string.login_blocked_user_result_message);
                                                    showErrorMessage(message);
                                                    cancelWaitingDialog();
                                                    return;
                                                } else if (LoginUserResult.ResultCode.USER_NOT_FOUND.equals(resultCode)) {
                                                    message = resources
                                                            .getString(R.string.login_user_password_wrong_result_message);
                                                    showErrorMessage(message);
                                                    cancelWaitingDialog();
                                                    return;
                                                } else if (LoginUserResult.ResultCode.WRONG_PASSWORD.equals(resultCode)) {
                                                    message = resources
                                                            .getString(R.string.login_user_password_wrong_result_message);
                                                    showErrorMessage(message);
                                                    cancelWaitingDialog();
                                                    return;
                                                } else if (LoginUserResult.ResultCode.USER_FOUND_OK.equals(resultCode)) {
                                                    // The device account is built from the Facebook
                                                    // profile, with the email as account name, not from
                                                    // the text fields.
                                                    User loggedUser = new User();
                                                    loggedUser.setAccountName(userEmail);
                                                    loggedUser.setPassword(VOID_PASSWORD);
                                                    loggedUser.setFirstname(fFirstName);
                                                    loggedUser.setLastname(fLastName);
                                                    String accountType = ConstantsStore.account.ACCOUNT_TYPE;
                                                    RalbedexAuthenticatorActivity.this.onLoginSuccessful(
                                                            accountType, loggedUser, loginUserResult);
                                                } else {
                                                    // Shows "ResultCode returns a value unexpected!" for
                                                    // any mapped code that has no branch in this
                                                    // handler.
                                                    message = LoginUserResult.ResultCode.class.getSimpleName()
                                                            + " returns a value unexpected!";
                                                    showErrorMessage(message);
                                                    cancelWaitingDialog();
                                                }
                                            }
                                        };

                                    // if the response is not with proper return results
                                    CacheJsonDao.OnBadResponseListener onBadResponseListener =
                                        new CacheJsonDao.OnBadResponseListener() {
                                            @Override
                                            public void onBadResponseReceived(JSONRPC2Response jsonrpc2Response) {
                                                Toast.makeText(getBaseContext(),
                                                        jsonrpc2Response.toJSONString(), Toast.LENGTH_LONG).show();
                                                cancelWaitingDialog();
                                            }
                                        };

                                    // the parser for the response result.
                                    JsonParser<LoginUserResult> userLoginJsonParser =
                                        new JsonParser<LoginUserResult>() {

                                            @Override
                                            public LoginUserResult parseJson(String responseResultInJsonString)
                                                    throws Exception {
                                                JSONObject jsonResponse = new JSONObject(
                                                        responseResultInJsonString);
                                                int resultCodeInt = jsonResponse.getInt("result_code");
                                                String loggedInToken = null;
                                                if (jsonResponse.has("token")) {
                                                    loggedInToken = jsonResponse.getString("token");
                                                }
                                                return new LoginUserResult(
                                                        resultCodeInt, loggedInToken);
                                            }
                                        };

                                    // Covers building and starting the request; a failure here
                                    // closes any dialog and shows the Facebook login error.
                                    try {
                                        // build the DAO responsible for REST call
                                        CacheJsonDao<LoginUserResult> loginUserWithFbCacheJsonDao = new CacheJsonDao<LoginUserResult>(
                                                RalbedexAuthenticatorActivity.this,
                                                loginWithFbJsonRpcClient, userLoginJsonParser);
                                        // All three listeners are registered before loadRemoteData
                                        // so that none of the outcomes is missed.
                                        loginUserWithFbCacheJsonDao
                                                .setOnRemoteDataReceivedListener(onRemoteDataReceivedListener);
                                        loginUserWithFbCacheJsonDao
                                                .setOnBadResponseListener(onBadResponseListener);
                                        loginUserWithFbCacheJsonDao
                                                .setOnExceptionListener(onExceptionListener);

                                        // Cleared before the request so the flag does not hold
                                        // over from an earlier attempt.
                                        RalbedexAuthenticatorActivity.this.setFacebookIntentResponse(false);

                                        // grab data
                                        loginUserWithFbCacheJsonDao.loadRemoteData();

                                        // show a messag the user please wait
                                        String loadDataString = getResources().getString(R.string.loading_data_message);
                                        // The dialog is stored in the field so the listeners above
                                        // can close it through cancelWaitingDialog.
                                        waitDialog = ProgressDialog.show(RalbedexAuthenticatorActivity.this,
                                                loadDataString, "");

                                    } catch (Exception e) {
                                        // Closes the dialog if it was already shown before the
                                        // failure.
                                        cancelWaitingDialog();
                                        String message = getResources().getString(R.string.facebook_login_error);
                                        showErrorMessage(message);
                                    }
                                } catch(JSONException jsonException){
                                    // a required field is missing from the Facebook profile
                                    jsonException.printStackTrace();
                                    showErrorMessage(getString(R.string.facebook_login_error));
                                }

                            }});

        // More fields are requested than are read: only email, first_name, last_name, id and
        // gender are used above.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday,first_name,is_verified,last_name");
        request.setParameters(parameters);
        // Sends the profile request asynchronously; onCompleted runs later and this method returns
        // immediately.
        request.executeAsync();

    }

    /**
     * Override this method from ancestor class.
     *
     * It does the remote asynchronous user loggin to VB server. It does not directly
     * communicate back with handler here.
     */
    @Override
    public void onSubmitUserLogin() {

        // Taken from the intent that launched this activity; it is passed unchanged to
        // onLoginSuccessful and becomes the device account's type.
        final String accountType = getIntent()
                .getStringExtra("ACCOUNT_TYPE");

        // user filled information in the UI
        final User user = getUserModelFromUI();

        String remoteUrlService = WebServiceRemoteURL.getPublicURL();
        // store into the json client the parameter for calling the web-services
        String jsonFunctionName = "loginUser";
        // The account name and password are sent exactly as typed, without trimming.
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("user", user.getAccountName());
        params.put("password", user.getPassword());

        JsonRpcClient loginJsonRpcClient = new JsonRpcClient(
                remoteUrlService, jsonFunctionName);
        loginJsonRpcClient.setRequestParams(params);

        // get a callback on exception
        CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {
            @Override
            public void onExceptionOccurred(JsonRpcClient jsonRpcClient, Exception ex) {
                Toast.makeText(getBaseContext(), ex.toString(), Toast.LENGTH_LONG)
                    .show();
                cancelWaitingDialog();
            }
        };

        // getting callback on remote data loaded
        CacheJsonDao.OnRemoteDataReceivedListener<LoginUserResult> onRemoteDataReceivedListener =
            new CacheJsonDao.OnRemoteDataReceivedListener<LoginUserResult>() {
                @Override
                public void onDataReceived(LoginUserResult loginUserResult) {
                    LoginUserResult.ResultCode resultCode = loginUserResult.getResultCode();
                    Resources resources = getResources();

                    String message;
                    if (LoginUserResult.ResultCode.BLOCKED_USER.equals(resultCode)) {
                        message = resources
                                .getString(R.string.login_blocked_user_result_message);
                        showErrorMessage(message);
                        cancelWaitingDialog();
                        return;
                    } else if (LoginUserResult.ResultCode.USER_NOT_FOUND.equals(resultCode)) {
                        message = resources
                                .getString(R.string.login_user_password_wrong_result_message);
                        showErrorMessage(message);
                        cancelWaitingDialog();
                        return;
                    } else if (LoginUserResult.ResultCode.WRONG_PASSWORD.equals(resultCode)) {
                        message = resources
                                .getString(R.string.login_user_password_wrong_result_message);
                        showErrorMessage(message);
                        cancelWaitingDialog();
                        return;
                    } else if (LoginUserResult.ResultCode.ASSOCIATION_FACEBOOK_INFO_TO_VBUSER_FAILED.equals(resultCode)) {
                        message = resources
                                .getString(R.string.facebook_login_service_registration_error);
                        showErrorMessage(message);
                        cancelWaitingDialog();
                        return;
                    } else if (LoginUserResult.ResultCode.FB_LOGIN_REGISTRATION_VBUSER_FAILED.equals(resultCode)) {
                        message = resources
                                .getString(R.string.facebook_login_service_registration_error);
                        showErrorMessage(message);
                        cancelWaitingDialog();
                        return;
                    } else if (LoginUserResult.ResultCode.USER_HAS_NO_PASSWORD_ERROR.equals(resultCode)) {
                        message = resources
                                .getString(R.string.user_has_no_password_error);
                        showErrorMessage(message);
                        cancelWaitingDialog();
                        return;
                    } else if (LoginUserResult.ResultCode.USER_FOUND_OK.equals(resultCode)) {
                        // The wait dialog is not closed here; onLoginSuccessful closes it after
                        // finishLogin returns.
                        onLoginSuccessful(accountType, user, loginUserResult);
                    } else {
                        message = LoginUserResult.ResultCode.class.getSimpleName()
                            + " returns a value unexpected!";
                        showErrorMessage(message);
                        cancelWaitingDialog();
                    }
                }
            };

        // if the response is not with proper return results
        CacheJsonDao.OnBadResponseListener onBadResponseListener =
            new CacheJsonDao.OnBadResponseListener() {
                @Override
                public void onBadResponseReceived(JSONRPC2Response jsonrpc2Response) {
                    Toast.makeText(getBaseContext(),
                            jsonrpc2Response.toJSONString(), Toast.LENGTH_LONG).show();
                    cancelWaitingDialog();
                }
            };

        // the parser for the response result.
        JsonParser<LoginUserResult> userLoginJsonParser =
            new JsonParser<LoginUserResult>() {

                @Override
                public LoginUserResult parseJson(String responseResultInJsonString)
                        throws Exception {
                    JSONObject jsonResponse = new JSONObject(
                            responseResultInJsonString);
                    int resultCodeInt = jsonResponse.getInt("result_code");
                    String loggedInToken = null;
                    if (jsonResponse.has("token")) {
                        loggedInToken = jsonResponse.getString("token");
                    }
                    return new LoginUserResult(
                            resultCodeInt, loggedInToken);
                }
            };

        // build the DAO responsible for REST call
        CacheJsonDao<LoginUserResult> loginUserCacheJsonDao = new CacheJsonDao<LoginUserResult>(
                RalbedexAuthenticatorActivity.this,
                loginJsonRpcClient, userLoginJsonParser);
        loginUserCacheJsonDao
                .setOnRemoteDataReceivedListener(onRemoteDataReceivedListener);
        loginUserCacheJsonDao
                .setOnBadResponseListener(onBadResponseListener);
        loginUserCacheJsonDao
                .setOnExceptionListener(onExceptionListener);

        // grab data
        loginUserCacheJsonDao.loadRemoteData();

        // show a messag the user please wait
        String loadDataString = getResources().getString(R.string.loading_data_message);
        // Shown after the request starts; each outcome listener above closes it.
        waitDialog = ProgressDialog.show(this, loadDataString, "");
    }

    /**
     * Packs the account name, type, token and password into the result intent that finishLogin and
     * finishAnyway read back.
     */
    private void onLoginSuccessful(
            String accountType, User user, LoginUserResult result) {
        // we have inserted a valid token
        Bundle data = new Bundle();
        String loggedInToken = result.getLoggedInToken();

        data.putString(AccountManager.KEY_ACCOUNT_NAME, user
                .getAccountName());
        data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        data.putString(AccountManager.KEY_AUTHTOKEN, loggedInToken);
        // Read back by finishLogin as the password to store on the device account.
        data.putString("USER_PASS", user.getPassword());

        final Intent loggedUserInfoIntent = new Intent();
        loggedUserInfoIntent.putExtras(data);
        // The token travels both as an argument, which finishLogin checks for null, and inside the
        // intent, from which it is stored.
        finishLogin(loggedUserInfoIntent, loggedInToken);

        // finishLogin only starts an asynchronous comic download, so this closes the dialog before
        // that download ends; finishAnyway calls cancelWaitingDialog again, which finds nothing
        // showing.
        cancelWaitingDialog();
    }

    /**
     * Override ancestor finish login method.
     *
     * Adds the account to the Android Account manager (or updates its password), then grabs
     * the on-cloud comic list from network, persisting it locally and setting the in-memory
     * cache.
     *
     * After all, finishes the account creation.
     */
    @Override
    protected void finishLogin(final Intent intent, final String authToken) {
        // A null token does nothing here: no account is added, no result is set and the activity
        // stays open. onLoginSuccessful has already cancelled the wait dialog by then.
        if ( authToken != null) {
            Log.d("udinic", TAG + "> finishLogin");
            String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            String accountPassword = intent.getStringExtra("USER_PASS");
            // The account is rebuilt from the intent extras filled by onLoginSuccessful.
            final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
            // IS_ADDING_ACCOUNT comes from the intent that started this activity. When true, the
            // account is created and its token stored under AUTHTOKEN_TYPE; otherwise only the
            // stored password of the existing account is updated and no token is set here.
            if (getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", false)) {
                Log.d("udinic", TAG + "> finishLogin > addAccountExplicitly");
                final String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
                String authtokenType = ConstantsStore.account.AUTHTOKEN_TYPE;
                // Creating the account on the device and setting the auth token we got
                // (Not setting the auth token will cause another call to the server to authenticate the user)
                mAccountManager.addAccountExplicitly(account, accountPassword, null);
                mAccountManager.setAuthToken(account, authtokenType, authtoken);
            } else {
                Log.d("udinic", TAG + "> finishLogin > setPassword");
                mAccountManager.setPassword(account, accountPassword);
            }

            // get a callback on exception
            CacheJsonDao.OnExceptionListener webServiceRequestExceptionListener = new CacheJsonDao.OnExceptionListener() {
                @Override
                public void onExceptionOccurred(JsonRpcClient jsonRpcClient, Exception ex) {
                    StoreTemplateUtils.showGeneralErrorPage(RalbedexAuthenticatorActivity.this, OnCloudFragment.TAG,
                            ex, null);
                    finishAnyway(intent);
                }
            };
            // when we have something wrong in refreshed data, we handle it here
            CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {
                @Override
                public void onBadResponseReceived(JSONRPC2Response jsonrpc2Response) {
                    StoreTemplateUtils.showGeneralErrorPage(RalbedexAuthenticatorActivity.this, OnCloudFragment.TAG,
                            null, "onBadResponseReceived");
                    finishAnyway(intent);
                }
            };

            // The private endpoint is built from the token just received, so the comic request
            // runs as the logged-in user.
            String remoteUrlService = WebServiceRemoteURL.getPrivateURL(authToken);
            JsonRpcClient getOnCloudComicsJsonRpcClient = new JsonRpcClient(
                    remoteUrlService, "onCloudComics");
            // Parses the onCloudComics result into the list of Comic objects handed to the
            // listener below.
            JsonComicListParser jsonComicListParser = new JsonComicListParser();

            CacheJsonDao<ArrayList<Comic>> getOnCloudComicsJsonDao =
                new CacheJsonDao<ArrayList<Comic>>(RalbedexAuthenticatorActivity.this,
                        getOnCloudComicsJsonRpcClient, jsonComicListParser);
            // when comic are received callback here
            CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>> onRemoteDataReceivedListener =
                new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {
                    // A null list skips persistence. The in-memory cache is updated only after
                    // persisting succeeds and only when StoreActivity's static database exists. A
                    // persistence failure is logged and does not block finishing.
                    @Override
                    public void onDataReceived(ArrayList<Comic> comics) {
                        // persist on the local cloud db
                        if ( comics != null) {
                            CompleteComicsDatabase comicsDatabase = new JsonFilesystemComicsDatabase(
                                    RalbedexAuthenticatorActivity.this);
                            try {
                                comicsDatabase.persistOnCloudComicList(comics);
                                if (StoreActivity.inMemoryComicsDatabase != null) {
                                    StoreActivity.inMemoryComicsDatabase.setOnCloudComicsInMemoryCache(comics);
                                }
                            } catch (Exception e) {
                                Log.e(TAG,
                                        "on persistOnCloudComicList",
                                        e);
                            }
                        }
                        // Runs whether or not persistence succeeded, so every received response
                        // ends the activity.
                        finishAnyway(intent);
                    }
                };
            getOnCloudComicsJsonDao.setOnRemoteDataReceivedListener(onRemoteDataReceivedListener);
            getOnCloudComicsJsonDao.setOnBadResponseListener(onBadResponseListener);
            getOnCloudComicsJsonDao.setOnExceptionListener(webServiceRequestExceptionListener);

            // grab data async
            getOnCloudComicsJsonDao.loadRemoteData(false);
        }
    }

    /**
     * Closes any wait dialog, hands the account extras to the authenticator response, sets
     * RESULT_OK and closes the activity.
     */
    private void finishAnyway(final Intent intent) {
        cancelWaitingDialog();
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is installed on every resume; setOnTouchListener replaces any earlier one,
        // so one listener is active at a time.
        View rootView = findViewById(R.id.login_container_root_view);
        // counts the touches on the root view within a 3 seconds window
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first finger's down event matches ACTION_DOWN; further fingers arrive
                // as other actions and are not counted.
                int eventAction = event.getAction();
                boolean consumed = false;

                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        long time = System.currentTimeMillis();
                        // Opens a new window on the first touch or when more than 3000 ms have
                        // passed since the window began. For example, touches at 0, 1000 and 2500
                        // ms give count 3; a touch at 3500 ms resets count to 1 and starts a new
                        // window at 3500.
                        if (startMillis == 0 || (time - startMillis > 3000)) {
                            startMillis = time;
                            count = 1;
                        } else{
                            count++;
                        }

                        // Returning true on ACTION_DOWN tells Android this view takes the gesture;
                        // all other events report false.
                        consumed = true;
                        break;
                    default:
                        break;
                }
                return consumed;
            }
        };
        rootView.setOnTouchListener(onTouchListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook CallbackManager takes its own results; the base class takes the sign-up's.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The base class handles the remaining results, such as the sign-up activity's.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the identifier of the XML layout resource.
     *
     * For the implementation please refer to the documentation of the ancestor class.
     */
    @Override
    protected int getLoginLayoutResource() {
        return R.layout.account_login_layout;
    }

    /**
     * Returns the Java class of the implemented sign up activity.
     *
     * It simply implements the abstract method of the ancestor class, returning
     * {@link RalbedexSignUpActivity}.
     *
     * For more info refer to the documentation of the ancestor class.
     */
    @Override
    protected Class<RalbedexSignUpActivity> getSignUpActivityClassImplementation() {
        return RalbedexSignUpActivity.class;
    }

    /**
     * Sets the account name into the login layout.
     *
     * This is an abstract method of the ancestor class. Please refer to the ancestor
     * documentation for more info.
     *
     * @param  accountName the account name to set into the layout
     */
    @Override
    protected void setAccountNameIntoLayout(String accountName) {
        // getUserModelFromUI reads this same field, so the name set here is what gets submitted
        // unless the user edits it.
        TextView accountNameTextView = findViewById(R.id.accountName);
        accountNameTextView.setText(accountName);
    }

    /**
     * Returns the View that will be used for the call to
     * {@link android.view.View.OnClickListener#onClick(View)}.
     *
     * This is an abstract method of the ancestor class. Please refer to the ancestor
     * documentation for more info.
     *
     * @return  the View that will be used for the call to
     * {@link android.view.View.OnClickListener#onClick(View)}.
     */
    @Override
    protected View getAuthenticateSubmitView() {
        return findViewById(R.id.submit);
    }

    /**
     * Get {@link User} domain model object from the UI.
     *
     * It is currently converted the {@link User} object that embeds the user data.
     *
     * Note: it is recommended to avoid any logic or control flow of the application into
     * the UI components.
     *
     * This is an abstract method of the ancestor class. Please refer to the ancestor
     * documentation for more info.
     *
     * @return the {@link User} domain model object rapresenting the user data.
     */
    @Override
    protected User getUserModelFromUI() {
        // Reads both fields as typed, with no validation.
        String userPass = ((TextView) findViewById(R.id.accountPassword)).getText().toString();
        String accountName = ((TextView) findViewById(R.id.accountName)).getText().toString();
        return new User(accountName, userPass);
    }

    /**
     * Returns the View of the "Sign Up" text view for the registration to this service.
     *
     * For more info please refer to ancestor class.
     *
     * @return  the View of the "Sign Up" text view for the registration to this service.
     */
    @Override
    protected View getGoToNewUserSignupView() {
        return findViewById(R.id.signUp);
    }

    /**
     * Nothing happens when no dialog has been shown yet or when it is already closed, so several
     * callbacks can call this in turn.
     */
    private void cancelWaitingDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.cancel();
        }
    }

    /**
     * Opens a dialog with an empty title whose confirm button just closes it; the activity stays
     * open.
     */
    private void showErrorMessage(String message) {
        String confirmString = getResources().getString(R.string.confirm_string);
        AlertDialogUtils.createSimpleAlert(this, "",
                message, confirmString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
        }).show();
    }

    /**
     * With a null exception only the message is logged; nothing is logged when the logger is null.
     */
    private void logOnFilesystem(String message, Exception exception) {
        if ( logger != null) {
            if ( exception != null) {
                logger.error(message, exception);
            } else {
                logger.error(message);
            }
        }
    }

    /**
     * Synchronized so the write is visible to whichever thread reads the field next.
     */
    public synchronized void setFacebookIntentResponse(boolean isFacebookIntentResponse) {
        this.isFacebookIntentResponse = isFacebookIntentResponse;
    }

    /**
     * Parsed server reply shared by both login paths: a mapped result code plus an optional auth
     * token, which is null when the reply has none.
     */
    static class LoginUserResult implements Serializable {

        /**
         * For serialization.
         */
        private static final long serialVersionUID = -3802442733530041106L;

        /**
         * Each constant carries the integer the server sends in result_code; for example, -2 maps
         * to WRONG_PASSWORD and 1 maps to USER_FOUND_OK.
         */
        static enum ResultCode {
            WRONG_PASSWORD(-2), BLOCKED_USER(-1), USER_NOT_FOUND(0), USER_FOUND_OK(1),
            USER_HAS_NO_PASSWORD_ERROR(-3),
            ASSOCIATION_FACEBOOK_INFO_TO_VBUSER_FAILED(-8),
            FB_LOGIN_REGISTRATION_VBUSER_FAILED(-9);

            int resultCodeInt;

            ResultCode(int resultCode) {
                this.resultCodeInt = resultCode;
            }

            public int getResultCodeInt() {
                return this.resultCodeInt;
            }
        }

        private ResultCode resultCode;

        private String loggedInToken;

        /**
         * The code is converted first, so an unmapped integer throws before any field is set.
         */
        public LoginUserResult(int resultCodeInt, String loggedInTokenAsString) {
            resultCode = convertResultCodeIntToEnum(resultCodeInt);
            this.loggedInToken = loggedInTokenAsString;
        }

        /**
         * Compares the integer against each constant in turn. For example, -8 returns
         * ASSOCIATION_FACEBOOK_INFO_TO_VBUSER_FAILED, while 5 throws IllegalStateException with
         * the message "LoginUserResult resultCode 5 is not supported!".
         */
        private static ResultCode convertResultCodeIntToEnum(int _resultCode) {
            final ResultCode resultCode;
            if (ResultCode.BLOCKED_USER.getResultCodeInt() == _resultCode) {
                resultCode = ResultCode.BLOCKED_USER;
            } else if (ResultCode.USER_FOUND_OK.getResultCodeInt() == _resultCode) {
               resultCode = ResultCode.USER_FOUND_OK;
            } else if (ResultCode.USER_NOT_FOUND.getResultCodeInt() == _resultCode) {
                resultCode = ResultCode.USER_NOT_FOUND;
            } else if (ResultCode.WRONG_PASSWORD.getResultCodeInt() == _resultCode) {
                resultCode = ResultCode.WRONG_PASSWORD;
            } else if (ResultCode.ASSOCIATION_FACEBOOK_INFO_TO_VBUSER_FAILED.getResultCodeInt() == _resultCode) {
                resultCode = ResultCode.ASSOCIATION_FACEBOOK_INFO_TO_VBUSER_FAILED;
            } else if (ResultCode.FB_LOGIN_REGISTRATION_VBUSER_FAILED.getResultCodeInt() == _resultCode) {
                resultCode = ResultCode.FB_LOGIN_REGISTRATION_VBUSER_FAILED;
            } else if (ResultCode.USER_HAS_NO_PASSWORD_ERROR.getResultCodeInt() == _resultCode) {
                resultCode = ResultCode.USER_HAS_NO_PASSWORD_ERROR;
            } else {
                throw new IllegalStateException(LoginUserResult.class.getSimpleName()
                        + " resultCode "
                        + _resultCode + " is not supported!");
            }
            return resultCode;
        }
        
        /**
         * Null when the reply had no token field; finishLogin then skips account creation.
         */
        public String getLoggedInToken() {
            return loggedInToken;
        }

        /**
         * Never null, because the constructor rejects unmapped codes.
         */
        public ResultCode getResultCode() {
            return resultCode;
        }
    }
}
