/*
 * Draggable view that follows the finger, snaps to the nearer side edge on release and reports
 * short presses as clicks. A down event records start positions, refreshes screen bounds and stops
 * any running snap. Move events offset the view by the finger's raw travel, clamping only y. An up
 * event starts a MoveAnimator toward x 0 or maxX, then checks the click time limit.
 */
package com.melnotia.maimai.floatingview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melnotia.maimai.ui.ScreenUtils;

public class FloatingMagnetView extends FrameLayout {
    public static final int FLAG_NONE = 0;

    /**
     * A press shorter than this counts as a click, however far the finger moved.
     */
    private static final int CLICK_THRESHOLD_MS = 150;

    /**
     * maxX is the largest x that keeps the view on screen (screen width minus view width); maxY is
     * the raw screen height.
     */
    protected int maxX;
    private int maxY;

    private float downX, downY;
    private float downRawX, downRawY;
    private long downTime;
    /**
     * Status bar height, the smallest y a drag may reach.
     */
    private int minY;

    protected MoveAnimator animator;

    private FloatingMagnetListener listener;

    public void setMagnetViewListener(FloatingMagnetListener magnetViewListener) {
        listener = magnetViewListener;
    }

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, FLAG_NONE);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        animator = new MoveAnimator();
        minY = ScreenUtils.getStatusBarHeight(getContext());
        setClickable(true);
        // Width may still be zero here, so bounds are recomputed on each down event.
        updateBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordDown(event);
                updateBounds();
                animator.cancel();
                break;

            case MotionEvent.ACTION_MOVE:
                updatePosition(event);
                break;

            case MotionEvent.ACTION_UP:
                settleToEdge();
                // Settling starts before the click check, so a tap also snaps the view to an edge.
                if (isClickGesture()) {
                    handleClick();
                }
                break;
        }

        return true;
    }

    protected void handleClick() {
        if (listener != null) {
            listener.onClick(this);
        }
    }

    protected boolean isClickGesture() {
        return (System.currentTimeMillis() - downTime) < CLICK_THRESHOLD_MS;
    }

    private void updatePosition(MotionEvent event) {
        setX(downX + event.getRawX() - downRawX);

        float y = downY + event.getRawY() - downRawY;

        if (y < minY) {
            y = minY;
        }

        // Keeps the bottom edge on screen: with screen height 2000 and view height 200, y is
        // capped at 1800.
        if (y > maxY - getHeight()) {
            y = maxY - getHeight();
        }

        setY(y);
    }

    private void recordDown(MotionEvent event) {
        this.downX = getX();
        this.downY = getY();
        this.downRawX = event.getRawX();
        this.downRawY = event.getRawY();
        this.downTime = System.currentTimeMillis();
    }

    // update
    protected void updateBounds() {
        maxX = ScreenUtils.getScreenWidth(getContext()) - getWidth();
        maxY = ScreenUtils.getScreenHeight(getContext());
    }

    // move to edge
    public void settleToEdge() {
        float moveDistance = isNearLeftEdge() ? 0 : (maxX + 0);
        animator.startAnimation(moveDistance, getY());
    }

    protected boolean isNearLeftEdge() {
        // Example: maxX 600 gives middle 300, so x 250 snaps to 0 and x 350 snaps to 600.
        int middle = maxX / 2;
        return getX() < middle;
    }

    public void notifyRemove() {
        if (listener != null) {
            listener.onRemove(this);
        }
    }

    private void translateBy(float deltaX, float deltaY) {
        setX(getX() + deltaX);
        setY(getY() + deltaY);
    }

    // move anim
    protected class MoveAnimator implements Runnable {
        private Handler handler = new Handler(Looper.getMainLooper());
        private float destinationX;
        private float destinationY;
        private long startTime;

        void startAnimation(float x, float y) {
            this.destinationX = x;
            this.destinationY = y;
            startTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // Stops once the view's root has no parent, so no frames run after detach.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }

            // Each frame moves the view by progress times its remaining distance, where progress
            // is elapsed time over 400 ms capped at 1. At 100 ms a view 200 px away moves 50; at
            // 400 ms or later it lands on the target and reposting stops.
            float progress = Math.min(1, (System.currentTimeMillis() - startTime) / 400f);
            float deltaX = (destinationX - getX()) * progress;
            float deltaY = (destinationY - getY()) * progress;
            translateBy(deltaX, deltaY);

            if (progress < 1) {
                handler.post(this);
            }
        }

        private void cancel() {
            handler.removeCallbacks(this);
        }
    }
}
