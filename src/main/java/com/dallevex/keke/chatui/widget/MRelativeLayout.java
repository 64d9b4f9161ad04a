/*
 * A RelativeLayout that reports every touch event reaching it to an optional listener before
 * normal dispatch, so the listener sees events even when a child consumes them. The listener
 * returns nothing and cannot block or change dispatch.
 */
package com.dallevex.keke.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MRelativeLayout extends RelativeLayout {

    private OnDispatchTouchEventListener dispatchTouchEventListener;

    public MRelativeLayout(Context context) {
        super(context);
    }

    public MRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The listener gets the same event first, then the result of super is returned unchanged; with
     * no listener this acts as a plain RelativeLayout.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchEventListener != null) {
            dispatchTouchEventListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * The callback type for touch observation, also used by TLinearLayout's field and accessors.
     */
    public interface OnDispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent event);
    }

    public OnDispatchTouchEventListener getDispatchTouchEventListener() {
        return dispatchTouchEventListener;
    }

    public void setDispatchTouchEventListener(OnDispatchTouchEventListener dispatchTouchEventListener) {
        this.dispatchTouchEventListener = dispatchTouchEventListener;
    }
}
