package com.melnotia.maimai.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.melnotia.maimai.common.app.AppContext;

/**
 * Resources of the application context: strings, colours, drawables, dimensions and dp/sp to pixel
 * conversion. The several names are the ones different callers use for the same lookups.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    private static Context context() {
        return AppContext.getContext();
    }

    private static Resources res() {
        return context().getResources();
    }

    public static String getString(int resId) {
        return res().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return res().getString(resId, formatArgs);
    }

    public static String getStringRes(int resId) {
        return getString(resId);
    }

    public static String getFormattedString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public static String formatString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    public static int color(int resId) {
        return getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context(), resId);
    }

    /**
     * Id of the drawable (or mipmap) with that name in the app's package, 0 when there is none.
     */
    public static int getDrawableId(String name) {
        Context ctx = context();
        int id = res().getIdentifier(name, "drawable", ctx.getPackageName());
        if (id == 0) {
            id = res().getIdentifier(name, "mipmap", ctx.getPackageName());
        }
        return id;
    }

    public static int getResId(String name) {
        return getDrawableId(name);
    }

    public static float getDimen(int resId) {
        return res().getDimension(resId);
    }

    public static int getDimenPixelSize(int resId) {
        return res().getDimensionPixelSize(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return getDimenPixelSize(resId);
    }

    public static int dpToPx(Context context, float dp) {
        Context ctx = context != null ? context : context();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ctx.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * dp to pixels with the system's display metrics, for use before the app context is set.
     */
    public static int dpToPxDefault(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * sp to pixels, unrounded (callers use it as a text size).
     */
    public static float spToPx(Context context, float sp) {
        Context ctx = context != null ? context : context();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ctx.getResources().getDisplayMetrics());
    }
}
