// Stand-in for the Facebook SDK's LoginButton (the Facebook SDK is not served by any registry): a
// click asks the stand-in sign-in service (LoginManager) and answers the registered callback on the
// main thread: success with a token for the identity a test set, else cancel.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
    }

    /** The stand-in service grants every permission asked for. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                post(new Runnable() {
                    public void run() {
                        LoginResult result = LoginManager.getInstance().signIn();
                        if (result == null) {
                            callback.onCancel();
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }
}
