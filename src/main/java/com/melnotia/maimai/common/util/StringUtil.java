package com.melnotia.maimai.common.util;

import java.nio.charset.StandardCharsets;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * The UTF-8 bytes of the text; an empty array for null.
     */
    public static byte[] getBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
