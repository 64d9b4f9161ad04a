/*
 * Frame layout that reports each down and up touch to an optional callback before passing the
 * event on to normal dispatch. Coordinates come from MotionEvent getX and getY, so they are
 * relative to this layout. The callback sees the event whether or not a child later consumes it,
 * and the dispatch result is returned unchanged.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TouchFrameLayout extends FrameLayout {

    private static final String TAG = "TouchFrameLayout";

    TouchCallback touchCallBack;

    public TouchFrameLayout(@NonNull Context context) {
        super(context);
    }

    public TouchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setTouchCallBack(TouchCallback touchCallBack) {
        this.touchCallBack = touchCallBack;
    }

    /**
     * getAction is compared whole rather than masked, so pointer-down and pointer-up events for
     * extra fingers fall through without a callback.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchCallBack != null) {
                touchCallBack.onTouchDown(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchCallBack != null) {
                touchCallBack.onTouchUp(event.getX(), event.getY());
            }
        }

        boolean result = super.dispatchTouchEvent(event);
        Log.i(TAG, "dispatchTouchEvent: " + result);
        return result;

    }
}
