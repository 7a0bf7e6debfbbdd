// Stand-in for the Facebook SDK's LoginManager (the Facebook SDK is not served by any registry): the
// sign-in service itself. It answers "cancelled" unless a test's own call to setSignedInIdentity
// gave it the Facebook profile ("me": id, email, first_name, last_name, gender...) to sign in as.
package com.facebook.login;

import com.facebook.AccessToken;

import org.json.JSONObject;

import java.util.Date;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private JSONObject identity;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Stand-in only: the identity that the next sign-ins return; null answers "cancelled". */
    public void setSignedInIdentity(JSONObject profile) {
        identity = profile;
    }

    /** Stand-in only: a sign-in, or null when cancelled. The token lasts 60 days. */
    public LoginResult signIn() {
        if (identity == null) {
            return null;
        }
        Date expires = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
        return new LoginResult(new AccessToken("fb-" + identity.optString("id"), expires, identity));
    }

    public void logOut() {
        identity = null;
    }
}
