/*
 * A LinearLayout with the same touch reporting as MRelativeLayout. It reuses that class's
 * OnDispatchTouchEventListener type, so one listener implementation can be set on either layout.
 */
package com.dallevex.keke.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TLinearLayout extends LinearLayout {

    private MRelativeLayout.OnDispatchTouchEventListener dispatchTouchEventListener;

    public TLinearLayout(Context context) {
        super(context);
    }

    public TLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The listener runs before children or this layout handle the event, and the return value
     * comes from super alone.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchEventListener != null) {
            dispatchTouchEventListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * This interface is separate from the type the setter takes; dispatch calls only
     * MRelativeLayout.OnDispatchTouchEventListener.
     */
    public interface OnTouchDispatchListener {
        void onTouchDispatch(MotionEvent event);
    }

    public MRelativeLayout.OnDispatchTouchEventListener getDispatchTouchEventListener() {
        return dispatchTouchEventListener;
    }

    public void setDispatchTouchEventListener(MRelativeLayout.OnDispatchTouchEventListener dispatchTouchEventListener) {
        this.dispatchTouchEventListener = dispatchTouchEventListener;
    }
}
