package com.dallevex.keke.chatui.util;

import android.content.Context;

/**
 * Converts dp to pixels with the context's display density.
 */
public class DimensionConverter {

    /**
     * Rounds to the nearest pixel, for example 12 dp at density 3 is 36 px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
