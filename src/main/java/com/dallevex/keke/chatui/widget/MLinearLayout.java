/*
 * A LinearLayout that, after a layout pass that changed its bounds, checks that its host Activity
 * is still alive. It then compares its bottom edge on screen with the screen height. FlagHolder is
 * a public mutable boolean box.
 */
package com.dallevex.keke.chatui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.Utils;
import com.melnotia.maimai.ui.ScreenUtils;

public class MLinearLayout extends LinearLayout {

    public MLinearLayout(Context context) {
        super(context);
    }

    public MLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A mutable boolean wrapper: code sharing one instance sees each other's writes to value.
     */
    public static class FlagHolder {

        public boolean value;

        public FlagHolder(boolean value) {
            this.value = value;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!changed) {
            return;
        }

        // The context is cast to Activity. isDestroyed is checked only from API 17 and isFinishing
        // on all versions, and a NullPointerException here simply ends the method.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) this.getContext()).isDestroyed()) {
                return;
            } else if (((Activity) this.getContext()).isFinishing()) {
                return;
            }
        } catch (NullPointerException e) {
            return;
        }

        int screenHeight = ScreenUtils.getScreenHeight(Utils.getApp());
        int[] location = new int[2];
        getLocationOnScreen(location);
        int outOfScreen;
        // For example, top 1500 plus height 500 minus a 1920 px screen gives 80. A result of zero
        // or more means the bottom edge is at or below the screen's bottom.
        if ((outOfScreen = location[1] + (b - t) - screenHeight) >= 0) {
            int leftScreen = location[1];
            int thirdOfScreen = screenHeight / 3;
        }
    }
}
