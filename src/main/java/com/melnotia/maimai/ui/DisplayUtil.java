package com.melnotia.maimai.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes on the screen.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * Where a window placed at the top of the screen starts: below the status bar.
     */
    public static int getTopOffset(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
