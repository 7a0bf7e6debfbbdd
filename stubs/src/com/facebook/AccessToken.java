// Stand-in for the Facebook SDK's AccessToken (the Facebook SDK is not served by any registry): the
// token that the stand-in sign-in service (login.LoginManager) hands out for the identity a test set.
package com.facebook;

import org.json.JSONObject;

import java.util.Date;

public class AccessToken {
    private final String token;
    private final Date expires;
    final JSONObject profile;

    public AccessToken(String token, Date expires, JSONObject profile) {
        this.token = token;
        this.expires = expires;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
