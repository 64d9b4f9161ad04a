package com.melnotia.maimai.common.utils;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Numbers read from and shown to the user.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * True for a whole number written in digits, with an optional leading minus.
     */
    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String digits = text.startsWith("-") ? text.substring(1) : text;
        return !digits.isEmpty() && TextUtils.isDigitsOnly(digits);
    }

    /**
     * The number with its thousands grouped, e.g. 12345 gives "12,345".
     */
    public static String format(long number) {
        return NumberFormat.getIntegerInstance(Locale.US).format(number);
    }
}
