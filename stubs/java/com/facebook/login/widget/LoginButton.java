// Stand-in for the Facebook SDK's LoginButton: a tap signs in the device's Facebook account, or cancels when there is none.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        setDefaultText();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultText();
    }

    /** No consent screen here: the device account grants what is asked. */
    public void setPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** The button's own click: signs in before any click listener of the app runs. */
    @Override
    public boolean performClick() {
        logIn();
        super.performClick();
        return true;
    }

    private void logIn() {
        String accountId = FacebookSdk.getDeviceAccountId();
        if (accountId == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AccessToken token = new AccessToken("token-" + accountId, accountId);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    private void setDefaultText() {
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
    }
}
