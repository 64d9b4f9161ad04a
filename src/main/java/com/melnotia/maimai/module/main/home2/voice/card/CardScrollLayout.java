/*
 * Watches each gesture as it passes through dispatchTouchEvent. ACTION_DOWN records the start
 * point and clears the reported flag. Each ACTION_MOVE measures the distance from that start point
 * and may ask the listener once. Only a true answer keeps that event from the children; every
 * other event goes on to super unchanged.
 */
package com.melnotia.maimai.module.main.home2.voice.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout;

/**
 * A card's frame that tells its listener when a touch turns into a sideways drag, once per
 * gesture, with SCROLL_LEFT or SCROLL_RIGHT. A listener that returns true takes the gesture (for
 * example to start swiping the card away).
 */
public class CardScrollLayout extends PowerFrameLayout {

    public static final int SCROLL_LEFT = 1;
    public static final int SCROLL_RIGHT = 2;

    private OnScrollDirectionListener onScrollDirectionListener;
    /**
     * Scaled touch slop in pixels from ViewConfiguration; a sideways move of this length or less
     * is never reported.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Set at the first report and cleared only by the next ACTION_DOWN, so a listener that
     * answered false is not asked again in the same gesture.
     */
    private boolean reported;

    public CardScrollLayout(Context context) {
        this(context, null);
    }

    public CardScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollDirectionListener(OnScrollDirectionListener onScrollDirectionListener) {
        this.onScrollDirectionListener = onScrollDirectionListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                reported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Example with touchSlop 16: dx -30 and dy 10 report SCROLL_LEFT, while dx 20 and
                // dy 25 is mostly vertical and is not reported. With no listener set, reported
                // stays false and nothing is asked.
                if (!reported && onScrollDirectionListener != null
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    reported = true;
                    if (onScrollDirectionListener.onScrollDirection(dx < 0 ? SCROLL_LEFT : SCROLL_RIGHT)) {
                        // Skipping super here keeps only this ACTION_MOVE from the children; later
                        // moves reach super again because reported is already true.
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollDirectionListener {
        boolean onScrollDirection(int type);
    }
}
