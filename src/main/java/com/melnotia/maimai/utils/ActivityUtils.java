/*
 * Two small Activity helpers: one applies a slide-in-from-right window transition, mirrored for
 * right-to-left layouts, and one caches the system activity service in a static field after the
 * first lookup.
 */
package com.melnotia.maimai.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import tv.master.common.R;

public class ActivityUtils {

    public static void slideInFromRight(Context context) {
        // Only an Activity can override its pending transition, so any other Context is ignored.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(RtlUtil.isRtlLayout() ? R.anim.slide_in_right_rtl : R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    private static ActivityManager activityManager;
    /**
     * Synchronized so the first lookup happens once; later calls return the cached manager
     * whatever context they pass.
     */
    public static synchronized ActivityManager getActivityManager(Context context)
    {
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }
}
