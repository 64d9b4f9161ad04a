/*
 * Decides whether the app lays out right to left and mirrors horizontal geometry and compound
 * drawables to match. isRtlLayout is re-evaluated on every call from the application flags and the
 * default locale, so each mirror helper follows the locale in effect at that moment. isRtlText
 * instead inspects the characters of a given string.
 */
package com.melnotia.maimai.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnotia.maimai.common.app.AppContext;

import java.util.Locale;

public class RtlUtil {

    /**
     * Check layout direction is RTL or LTR.
     *
     * @return true if RTL otherwise LTR.
     */
    public static boolean isRtlLayout() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        ApplicationInfo info = AppContext.getContext().getApplicationInfo();
        if (info == null) {
            return false;
        }
        // RTL needs both the manifest supportsRtl flag and an RTL default locale; either alone
        // gives false.
        boolean manifestHasSupportRtl = (info.flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
        boolean localeIsRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

        return manifestHasSupportRtl && localeIsRtl;
    }

    /**
     * Check if text content is RTL or LTR
     *
     * @param text The text content
     * @return true if RTL otherwise LTR.
     */
    public static boolean isRtlText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // ANYRTL_LTR reports RTL if any strong right-to-left character appears, otherwise LTR.
        TextDirectionHeuristic heuristic = TextDirectionHeuristics.ANYRTL_LTR;
        return heuristic.isRtl(text, 0, text.length());
    }

    /**
     * Mirror the rectangle in rtl layout.
     *
     * @param r Rectangle
     */
    public static void mirrorRect(Rect r) {
        if (isRtlLayout()) {
            // Swaps left and right in place, e.g. left 10 and right 50 become left 50 and right
            // 10; top and bottom are untouched.
            int left = r.left;
            r.left = r.right;
            r.right = left;
        }
    }

    public static void mirrorRectF(RectF r) {
        if (isRtlLayout()) {
            float left = r.left;
            r.left = r.right;
            r.right = left;
        }
    }

    public static void setCompoundDrawablesMirrored(TextView tv, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if(tv == null){
            return;
        }
        if (isRtlLayout()){
            // The caller's left and right drawables trade sides; setCompoundDrawables uses the
            // bounds already set on each drawable.
            tv.setCompoundDrawables(right, top, left, bottom);
        }else{
            tv.setCompoundDrawables(left, top, right, bottom);
        }
    }

    public static void setCompoundDrawablesWithIntrinsicBoundsMirrored(TextView tv, Drawable left, Drawable top, Drawable right, Drawable bottom){
        if(tv == null){
            return;
        }
        if (isRtlLayout()){
            // Same swap, but each drawable gets its intrinsic bounds.
            tv.setCompoundDrawablesWithIntrinsicBounds(right, top, left, bottom);
        }else{
            tv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }

    }

    public static void setCompoundDrawableResourcesMirrored(TextView tv, int left, int top, int right, int bottom){
        if(tv == null){
            return;
        }
        if (isRtlLayout()){
            // Resource ids swap the same way; an id of 0 leaves that side empty.
            tv.setCompoundDrawablesWithIntrinsicBounds(right, top, left, bottom);
        }else{
            tv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

}
