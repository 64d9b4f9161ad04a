package com.melnotia.maimai.utils.huawei;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melnotia.maimai.wallet.HuaweiBillingManager;

/**
 * Tells whether Huawei in-app payment can be offered: the phone is a Huawei or Honor device and
 * HMS Core (the package that serves Huawei IAP) is installed.
 */
public class HuaweiPayUtils {

    private static final String HMS_CORE_PACKAGE = "com.huawei.hwid";

    private HuaweiPayUtils() {
    }

    public static boolean isAvailable(Context context) {
        if (context == null || !HuaweiBillingManager.isHuaweiDevice()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(HMS_CORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
