/*
 * Lets outside code take over touch handling for the game area of the voice chat screen. Two
 * lazily created listener lists are asked in insertion order. Intercept listeners are asked only
 * on ACTION_DOWN, so one returning true takes the whole gesture from the children. Touch listeners
 * are asked on each event that reaches this view, and the first to return true consumes it. With
 * no listener claiming an event, both paths fall back to the standard ViewGroup behaviour.
 */
package com.melnotia.maimai.module.chatroom.viewcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chatroom.VoiceChatView;
import com.melnotia.maimai.ui.widget.RoomTopLayout;

import java.util.ArrayList;
import java.util.List;

public class GameView extends VoiceChatView {

    private List<RoomTopLayout.InterceptListener> interceptListeners;
    private List<RoomTopLayout.TouchListener> touchListeners;

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadData() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is offered. Once a listener claims it, the framework sends the rest
        // of that gesture straight to onTouchEvent without asking again.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN && interceptListeners != null) {
            for (RoomTopLayout.InterceptListener l : interceptListeners) {
                if (l.interceptTouch(ev)) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached for events no child consumed or that this view intercepted; once one listener
        // returns true, the later ones are skipped.
        if (event != null && touchListeners != null) {
            for (RoomTopLayout.TouchListener l : touchListeners) {
                if (l.handleTouch(event)) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The list is created on the first add. Adding the same listener twice makes it run twice, and
     * a remove drops only one occurrence.
     */
    public void addInterceptListener(RoomTopLayout.InterceptListener l) {
        if (interceptListeners == null) {
            interceptListeners = new ArrayList<>();
        }
        interceptListeners.add(l);
    }

    public void removeInterceptListener(RoomTopLayout.InterceptListener l) {
        if (interceptListeners != null) {
            interceptListeners.remove(l);
        }
    }

    public void addTouchListener(RoomTopLayout.TouchListener l) {
        if (touchListeners == null) {
            touchListeners = new ArrayList<>();
        }
        touchListeners.add(l);
    }

    public void removeTouchListener(RoomTopLayout.TouchListener l) {
        if (touchListeners != null) {
            touchListeners.remove(l);
        }
    }

    public interface TouchListener {
        boolean onTouch(MotionEvent ev);
    }

    public interface InterceptListener {
        boolean onIntercept(MotionEvent ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voicechat_gameview;
    }
}
