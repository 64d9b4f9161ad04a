// Stand-in for Snap Login Kit: the token manager SnapLogin hands out; only the members this app calls.
// Granting a token needs the Snapchat app or its web login, which this device does not have:
// the grant fails and the login-state listeners hear it. There is never a token to revoke.
package com.snapchat.kit.sdk;

import com.snapchat.kit.sdk.core.controller.LoginStateController;

public class AuthTokenManager {

    private final LoginStateController loginStateController;

    AuthTokenManager(LoginStateController loginStateController) {
        this.loginStateController = loginStateController;
    }

    public void startTokenGrant() {
        loginStateController.notifyLoginFailed();
    }

    public void revokeToken() {
    }
}
