package com.melnotia.maimai.common.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Guards against repeated taps: a click counts as "fast" (to be ignored) when the same view (or,
 * for the no-argument form, any guarded click) was clicked less than the interval ago.
 */
public final class ClickUtils {

    private static final long DEFAULT_INTERVAL = 500L;
    private static final Map<View, Long> lastClicks = new WeakHashMap<>();
    private static long lastAnyClick;

    private ClickUtils() {
    }

    public static synchronized boolean isFastClick(View view, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(view);
        if (last != null && now - last < intervalMs) {
            return true;
        }
        lastClicks.put(view, now);
        return false;
    }

    public static boolean isFastDoubleClick(View view, long intervalMs) {
        return isFastClick(view, intervalMs);
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastAnyClick != 0 && now - lastAnyClick < DEFAULT_INTERVAL) {
            return true;
        }
        lastAnyClick = now;
        return false;
    }
}
