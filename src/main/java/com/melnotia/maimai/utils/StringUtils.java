/*
 * Null-tolerant checks on a CharSequence: emptiness, blankness after trimming, and digits only.
 * isNotEmpty and isNumeric build on isEmpty.
 */
package com.melnotia.maimai.utils;

import android.text.TextUtils;

/**
 * Text checks.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Null, empty or only whitespace.
     */
    public static boolean isBlank(CharSequence text) {
        // trim drops leading and trailing characters up to the space character, so null, "" and "
        // " all count as blank.
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * Only decimal digits, at least one.
     */
    public static boolean isNumeric(CharSequence text) {
        // isDigitsOnly alone is true for an empty text, so isEmpty guards it: "12" passes, while
        // "" and "-1" fail.
        return !isEmpty(text) && TextUtils.isDigitsOnly(text);
    }
}
