package com.melnotia.maimai.floatingview;

import android.content.Context;

import com.melnotia.maimai.common.app.AppContext;

/**
 * What the floating views are built on: the application context, so no view holds an activity,
 * and the screen size they move within.
 */
public final class FloatingEnv {

    private FloatingEnv() {
    }

    public static Context getContext() {
        return AppContext.get();
    }

    public static final class ScreenUtils {

        private ScreenUtils() {
        }

        public static int getScreenWidth(Context context) {
            return com.melnotia.maimai.ui.ScreenUtils.getScreenWidth(context);
        }
    }
}
