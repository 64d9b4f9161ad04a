package com.melnotia.maimai.common.util;

import android.text.TextUtils;

/**
 * Checks on values that come from outside (web pages, links).
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * True for a positive user id written in digits.
     */
    public static boolean isValidUid(String uid) {
        if (TextUtils.isEmpty(uid) || !TextUtils.isDigitsOnly(uid) || uid.length() > 18) {
            return false;
        }
        return Long.parseLong(uid) > 0;
    }
}
