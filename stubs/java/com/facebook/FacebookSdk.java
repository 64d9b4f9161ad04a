// Stand-in for the Facebook SDK (core): only the members this app calls.
// No Facebook server is reachable here, so the settings and the initialization have nothing to
// act on: each call is only written to the Android log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";

    private FacebookSdk() {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.d(TAG, "autoLogAppEvents " + enabled);
    }

    public static void setAutoInitEnabled(boolean enabled) {
        Log.d(TAG, "autoInit " + enabled);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        Log.d(TAG, "advertiserIDCollection " + enabled);
    }

    public static void fullyInitialize() {
        Log.d(TAG, "fullyInitialize");
    }

    public static void sdkInitialize(Context context) {
        Log.d(TAG, "sdkInitialize");
    }
}
