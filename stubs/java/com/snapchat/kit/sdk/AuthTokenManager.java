// Stand-in for Snap Login Kit: the token manager SnapLogin hands out; only the members this app calls.
// There is no Snapchat app on this device. startTokenGrant starts an intent for its sign-in screen;
// the account the user gives there comes back to SnapKitActivity (a test delivers it), which
// grants the token. revokeToken forgets the account.
package com.snapchat.kit.sdk;

import android.content.Context;
import android.content.Intent;

import com.snapchat.kit.sdk.core.controller.LoginStateController;
import com.snapchat.kit.sdk.login.models.UserDataResponse;

public class AuthTokenManager {

    static final String ACTION_LOGIN = "com.snapchat.kit.sdk.LOGIN";

    private final LoginStateController loginStateController;
    volatile Context context;
    /** The signed-in account, or null. */
    volatile UserDataResponse.Me account;

    AuthTokenManager(LoginStateController loginStateController) {
        this.loginStateController = loginStateController;
    }

    public void startTokenGrant() {
        context.startActivity(new Intent(ACTION_LOGIN).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void revokeToken() {
        account = null;
    }

    /** The sign-in screen's answer: the account the user gave, or a failure when none. */
    void grant(String externalId, String displayName) {
        if (externalId == null || externalId.isEmpty()) {
            loginStateController.notifyLoginFailed();
        } else {
            account = new UserDataResponse.Me(externalId, displayName == null ? "" : displayName);
            loginStateController.notifyLoginSucceeded();
        }
    }
}
