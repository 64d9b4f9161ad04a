package com.melnotia.maimai.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Holds the application context, set once by the Application (init), and finds the activity
 * behind a wrapped context. The several getters are the names different callers use for the same
 * values.
 */
public final class AppContext {

    private static Context sContext;

    private AppContext() {
    }

    /**
     * Keeps the application context of the one given, so an activity passed here is not leaked.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context get() {
        return sContext;
    }

    public static Context getInstance() {
        return sContext;
    }

    public static Application getApplication() {
        return sContext instanceof Application ? (Application) sContext : null;
    }

    /**
     * The activity a context stands for, unwrapping ContextWrappers; null if there is none.
     */
    public static Activity getActivity(Context context) {
        Context ctx = context;
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            Context base = ((ContextWrapper) ctx).getBaseContext();
            if (base == ctx) {
                break;
            }
            ctx = base;
        }
        return null;
    }

    public static Activity unwrapActivity(Context context) {
        return getActivity(context);
    }

    public static Activity getActivityContext(Context context) {
        return getActivity(context);
    }

    public static Activity findActivity(Context context) {
        return getActivity(context);
    }

    public static Activity getHostContext(Context context) {
        return getActivity(context);
    }

    /**
     * The activity behind the context, or the context itself when it wraps none.
     */
    public static Context unwrapContext(Context context) {
        Activity activity = getActivity(context);
        return activity != null ? activity : context;
    }
}
