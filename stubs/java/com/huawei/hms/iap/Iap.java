// Stand-in for Huawei IAP: only the members this app calls.
package com.huawei.hms.iap;

import android.content.Context;

public final class Iap {

    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }
}
