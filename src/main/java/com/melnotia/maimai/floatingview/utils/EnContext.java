package com.melnotia.maimai.floatingview.utils;

import android.content.Context;

import com.melnotia.maimai.floatingview.FloatingEnv;

/**
 * The context the room game float views are built on (the application context).
 */
public final class EnContext {

    private EnContext() {
    }

    public static Context get() {
        return FloatingEnv.getContext();
    }
}
