// Stand-in for Google Play services (base): only the members this app calls.
// The device this app runs on here stands for a phone with Play services, served by these stand-ins.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 (success): the stand-in services are present. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
