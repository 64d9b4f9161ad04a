/*
 * A FrameLayout that lets outside code claim touch gestures through two listener lists. At
 * ACTION_DOWN, intercept listeners are asked in the order they were added. The first to return
 * true makes the layout intercept, so the rest of that gesture comes to this layout's own
 * onTouchEvent instead of its children. onTouchEvent offers each event to the touch listeners,
 * first true wins, before falling back to FrameLayout behaviour. Both lists are created lazily on
 * first add.
 */
package com.melnotia.maimai.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class RoomTopLayout extends FrameLayout {

    /**
     * Null until the first add. Duplicates are kept, and remove drops only the first equal entry.
     */
    private List<InterceptListener> interceptListeners;
    private List<TouchListener> touchListeners;

    public RoomTopLayout(@NonNull Context context) {
        super(context);
    }

    public RoomTopLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomTopLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public RoomTopLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }





    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is offered, so listeners decide once per gesture. Later events of an
        // unclaimed gesture fall through to the default FrameLayout check.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN && interceptListeners != null) {
            // Adding or removing listeners from inside a callback changes the list mid-iteration
            // and can throw ConcurrentModificationException.
            for (InterceptListener listener : interceptListeners) {
                // Iteration stops at the first listener that claims the gesture, so later
                // listeners never see that event.
                if (listener.interceptTouch(ev)) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event!=null && touchListeners!=null) {
            for(TouchListener listener:touchListeners){
                // A listener must return true on ACTION_DOWN for this layout to keep receiving the
                // rest of the gesture. If none does and the FrameLayout default declines too, the
                // gesture's later events do not arrive here.
                if(listener.handleTouch(event)){
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void  addInterceptListener(InterceptListener interceptListener){
        if(interceptListeners==null){
            interceptListeners = new ArrayList<>();
        }
        interceptListeners.add(interceptListener);
    }


    public void removeInterceptListener(InterceptListener interceptListener){
        if(interceptListeners!=null){
            interceptListeners.remove(interceptListener);
        }
    }

    public void addTouchListener(TouchListener touchListener){
        if(touchListeners==null){
            touchListeners = new ArrayList<>();
        }
        touchListeners.add(touchListener);
    }

    public void removeTouchListener(TouchListener touchListener){
        if(touchListeners!=null){
            touchListeners.remove(touchListener);
        }
    }

    public  interface InterceptListener{
        boolean interceptTouch(MotionEvent event);
    }

    public interface TouchListener{
        boolean handleTouch(MotionEvent event);
    }
}
