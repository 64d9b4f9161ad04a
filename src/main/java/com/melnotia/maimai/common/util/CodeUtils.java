package com.melnotia.maimai.common.util;

/**
 * Checks on verification-code input.
 */
public class CodeUtils {

    /**
     * True when text is non-empty and made of the digits 0-9 only; null and "" are false.
     */
    public static boolean isDigit(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
