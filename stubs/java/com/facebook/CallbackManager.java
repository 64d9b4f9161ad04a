// Stand-in for the Facebook SDK (login): only the members this app calls.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/**
 * Routes the sign-in screen's result to the callback registered for it.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
                }
            };
        }
    }
}
