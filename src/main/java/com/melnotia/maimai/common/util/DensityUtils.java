/*
 * Does the same conversion as DensityUtil under the dp2px name; both overloads end in
 * ResourceUtils.dpToPx, so results match.
 */
package com.melnotia.maimai.common.util;

import android.content.Context;

/**
 * dp to pixels (see ResourceUtils).
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return ResourceUtils.dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return ResourceUtils.dpToPx(dp);
    }
}
