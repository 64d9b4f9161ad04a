/*
 * Gives short-name entry points to ResourceUtils for strings, colours, drawables, bitmaps and dp
 * conversion, resolved against the application context unless a context is passed. Each method
 * returns what ResourceUtils returns. Only getBitmap adds work: it looks up a resource id by name
 * and decodes it.
 */
package com.melnotia.maimai.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.melnotia.maimai.common.app.AppContext;

/**
 * Resource lookups under the short names some screens use; the work is ResourceUtils'.
 */
public final class ResUtils {

    private ResUtils() {
    }

    public static String getString(int resId) {
        return ResourceUtils.getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return ResourceUtils.getString(resId, args);
    }

    /**
     * Behaves the same as getString with arguments; the arguments fill the string resource's
     * format placeholders.
     */
    public static String formatString(int resId, Object... args) {
        return ResourceUtils.getString(resId, args);
    }

    public static int getColor(int resId) {
        return ResourceUtils.getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ResourceUtils.getDrawable(resId);
    }

    /**
     * The drawable (or mipmap) with that name decoded as a bitmap; null when there is none.
     */
    public static Bitmap getBitmap(String name) {
        // getDrawableId tries drawable, then mipmap, and gives 0 when neither exists; 0 returns
        // null before any decoding, so an unknown name never reaches BitmapFactory.
        int id = ResourceUtils.getDrawableId(name);
        return id == 0 ? null : BitmapFactory.decodeResource(AppContext.getContext().getResources(), id);
    }

    public static int dp(float dp) {
        return ResourceUtils.dpToPx(dp);
    }

    public static int dp(Context context, float dp) {
        return ResourceUtils.dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return ResourceUtils.dpToPx(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return ResourceUtils.dpToPx(context, dp);
    }
}
