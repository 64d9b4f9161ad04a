// Stand-in for Snap Login Kit: the screen the Snapchat sign-in returns to. Its intent carries the
// account the user gave: the "externalId" and "displayName" extras; without an id the sign-in failed.
package com.snapchat.kit.sdk;

import android.app.Activity;
import android.os.Bundle;

public class SnapKitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SnapLogin.getAuthTokenManager(this).grant(getIntent().getStringExtra("externalId"),
                getIntent().getStringExtra("displayName"));
        finish();
    }
}
