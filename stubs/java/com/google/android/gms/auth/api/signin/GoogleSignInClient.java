// Stand-in for Google Play services auth: only the members this app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** An intent for the sign-in screen, carrying what the caller asked for. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra("serverClientId", options.serverClientId);
        intent.putExtra("requestId", options.id);
        intent.putExtra("requestProfile", options.profile);
        intent.putExtra("requestEmail", options.email);
        return intent;
    }
}
