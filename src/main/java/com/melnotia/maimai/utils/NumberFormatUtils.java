package com.melnotia.maimai.utils;

/**
 * Number display under the names some screens use; the formatting is TextFormatUtils'.
 */
public final class NumberFormatUtils {

    private NumberFormatUtils() {
    }

    /**
     * 1234567 as "1,234,567".
     */
    public static String formatGroupedNumber(long num) {
        return TextFormatUtils.formatGroupedNumber(num);
    }

    /**
     * A short count with the thousand / million / billion unit.
     */
    public static String formatCompactCount(long count) {
        return TextFormatUtils.formatCompactCount(count);
    }
}
