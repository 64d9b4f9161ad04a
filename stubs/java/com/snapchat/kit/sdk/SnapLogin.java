// Stand-in for Snap Login Kit: only the members this app calls.
// User data is the signed-in account's (see AuthTokenManager); with nobody signed in the callback
// gets a failure (not a network error, status 401). Both on the main thread.
package com.snapchat.kit.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.snapchat.kit.sdk.core.controller.LoginStateController;
import com.snapchat.kit.sdk.login.models.UserDataResponse;
import com.snapchat.kit.sdk.login.networking.FetchUserDataCallback;

import java.util.Map;

public final class SnapLogin {

    private static final LoginStateController LOGIN_STATE_CONTROLLER = new LoginStateController();
    private static final AuthTokenManager AUTH_TOKEN_MANAGER = new AuthTokenManager(LOGIN_STATE_CONTROLLER);

    private SnapLogin() {
    }

    public static LoginStateController getLoginStateController(Context context) {
        return LOGIN_STATE_CONTROLLER;
    }

    public static AuthTokenManager getAuthTokenManager(Context context) {
        AUTH_TOKEN_MANAGER.context = context.getApplicationContext();
        return AUTH_TOKEN_MANAGER;
    }

    public static void fetchUserData(Context context, String query, Map<String, Object> variables,
                                     final FetchUserDataCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UserDataResponse.Me account = AUTH_TOKEN_MANAGER.account;
                if (account == null) {
                    callback.onFailure(false, 401);
                } else {
                    callback.onSuccess(new UserDataResponse(new UserDataResponse.Data(account)));
                }
            }
        });
    }
}
