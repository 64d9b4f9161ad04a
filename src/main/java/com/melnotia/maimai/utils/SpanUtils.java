package com.melnotia.maimai.utils;

import android.text.SpannableString;

/**
 * Text spans under the name some screens use; the work is TextFormatUtils'.
 */
public final class SpanUtils {

    private SpanUtils() {
    }

    /**
     * fullText with keyword shown in the colour.
     */
    public static SpannableString highlightText(CharSequence fullText, String keyword, int color) {
        return TextFormatUtils.highlightText(fullText, keyword, color);
    }
}
