/*
 * Forwards to ResourceUtils.dpToPx, which rounds to the nearest pixel; the no-context form uses
 * the application context's display metrics.
 */
package com.melnotia.maimai.common.util;

import android.content.Context;

/**
 * dp to pixels (see ResourceUtils).
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return ResourceUtils.dpToPx(context, dp);
    }

    public static int dpToPx(float dp) {
        return ResourceUtils.dpToPx(dp);
    }
}
