/*
 * Base class for a draggable floating window. It inflates a subclass layout into itself, takes
 * every touch, and turns drags into absolute moves handed to a FloatWindowHost, which is a
 * DecorFloatWindow unless replaced. On release a FloatAnimator glides the view to the nearer side
 * and then calls onSnapFinished, and a release within 150 ms of the press is also reported as a
 * click. With a WindowManagerFloatWindow host, positions are read from the host. All instances
 * share the static bottom margin and the position saved in ConfigStorage.
 */
package com.melnotia.maimai.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melnotia.log.Logger;
import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.floatwindow.host.DecorFloatWindow;
import com.melnotia.maimai.floatwindow.host.WindowManagerFloatWindow;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.StatusBarUtils;

public abstract class FloatingView extends FrameLayout implements FloatWindowHost {

    private static final String TAG = FloatingView.class.getSimpleName();

    private static final String KEY_FLOAT_X = "RoomFloatX";
    private static final String KEY_FLOAT_Y = "RoomFloatY";
    private static final int CLICK_DURATION_MS = 150;
    private static int bottomMargin;
    public static final int TOUCH_NONE = 0;
    protected int screenWidth;
    private int screenHeight;
    /**
     * Holds the status bar height, so a drag never places the view's top above it.
     */
    private int topLimit;
    /**
     * Receives every move and lifecycle call. A subclass or caller can swap it with
     * setFloatManger.
     */
    protected FloatWindowHost floatManager;

    /**
     * The view position and the raw finger position captured on ACTION_DOWN. Each move is computed
     * from these, not from the previous move.
     */
    private float viewStartX;
    private float viewStartY;
    private float touchDownRawX;
    private float touchDownRawY;
    private long touchDownTime;
    protected FloatAnimator animator;
    private FloatViewListener viewListener;

    public void setViewListener(FloatViewListener l) {
        this.viewListener = l;
    }

    public FloatingView() {
        this(AppContext.get());
    }

    public FloatingView(Context context) {
        this(context, null);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Runs inside the constructor, so getLayoutId and initViews execute before subclass field
     * initializers. Fields they assign must not have initializers, or those would overwrite the
     * values.
     */
    private void init() {
        floatManager = new DecorFloatWindow(this);
        animator = new FloatAnimator();
        topLimit = StatusBarUtils.getStatusBarHeight(getContext());
        setClickable(true);
        initScreenSize();

        // Inflated with no parent, so the layout root's own layout_ attributes are dropped before
        // it is added.
        View root = inflate(getContext(), getLayoutId(), null);

        initViews(root);

        addView(root);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

    }

    public void setFloatManger(FloatWindowHost floatManger) {
        this.floatManager = floatManger;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.tag(TAG).error("onTouchEvent -> width:"+getWidth()+" , height:"+getHeight());
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.tag(TAG).error("ACTION_DOWN -> x:"+event.getRawX()+" , y:"+event.getRawY());
                recordTouchDown(event);
                // Grabbing the view during a snap removes the pending animation frames, so the
                // finger takes over at once.
                if (null != animator) {
                    animator.stop();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.tag(TAG).error("ACTION_MOVE -> x:"+event.getRawX()+" , y:"+event.getRawY());
                moveView(event);
                break;
            case MotionEvent.ACTION_UP:
                Logger.tag(TAG).error("ACTION_UP -> x:"+event.getRawX()+" , y:"+event.getRawY());
                // Snaps on every release, even a click. The click check then looks only at elapsed
                // time, so a 120 ms flick counts as a click and a 200 ms tap without movement does
                // not.
                snapToEdge();
                if (isClick()) {
                    onClick2(event.getRawX(), event.getRawY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.tag(TAG).error("ACTION_CANCEL -> x:"+event.getRawX()+" , y:"+event.getRawY());
                break;

            default:
                break;
        }
        return true;
    }

    protected void onClick2(float rawX, float rawY) {
        if (viewListener != null) {
            viewListener.onClicked(this);
        }
    }


    protected boolean isClick() {
        // Example: down at 1000 ms and up at 1120 ms gives 120, which is under 150, so it is a
        // click.
        long clickDuration = System.currentTimeMillis() - touchDownTime;
        return clickDuration < CLICK_DURATION_MS;
    }


    private void moveView(MotionEvent event) {
        // Offsets are absolute. With the view at x 100, the finger down at raw 300 and now at raw
        // 350, the target x is 150.
        float dx = viewStartX + event.getRawX() - touchDownRawX;
        float dy = viewStartY + event.getRawY() - touchDownRawY;
        if (dy < topLimit) {
            dy = topLimit;
        }
        // Keeps the view's bottom edge above the shared bottom margin. X is not clamped here and
        // is only corrected later by the snap.
        float maxDy = screenHeight - getHeight() - getBottomMargin();
        if (dy > maxDy) {
            dy = maxDy;
        }
        moveTo(dx, dy);
    }

    private void recordTouchDown(MotionEvent event) {
        viewStartX = getX();
        viewStartY = getY();
        touchDownRawX = event.getRawX();
        touchDownRawY = event.getRawY();
        touchDownTime = System.currentTimeMillis();
    }

    private void initScreenSize() {
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
    }


    public void snapToEdge() {
        boolean isOnLeftHalf = isOnLeftHalf();
        // The target x is either the left edge or the screen width minus the view's width. Y stays
        // where the drag left it.
        float dx = isOnLeftHalf ? 0 : screenWidth - getWidth();
        float dy = getY();
        dx += 0;
        animator.start(isOnLeftHalf, dx, dy);
    }

    protected boolean isOnLeftHalf() {
        // Uses integer halving. With screenWidth 1080 and width 200 the split is 440, so x 439.9
        // snaps left and x 440 snaps right.
        return getX() < (screenWidth - getWidth()) / 2;
    }

    public abstract int getLayoutId();

    public abstract void initViews(View root);


    // The window consumes all touches itself so it can be dragged and clicked as a whole.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void onResume(Activity activity) {
        if (floatManager != null) {
            floatManager.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (floatManager != null) {
            floatManager.onPause(activity);
        }
    }

    @Override
    public void moveTo(float x, float y) {
        if (floatManager != null) {
            floatManager.moveTo(x, y);
        }
    }

    private void moveBy(float x, float y) {
        moveTo(getX() + x, getY() + y);
    }

    @Override
    public int getBottomMargin() {
        return bottomMargin;
    }

    @Override
    public float getX() {
        if (floatManager instanceof WindowManagerFloatWindow) {
            return floatManager.getX();
        } else {
            return super.getX();
        }
    }

    @Override
    public float getY() {
        if (floatManager instanceof WindowManagerFloatWindow) {
            return floatManager.getY();
        } else {
            return super.getY();
        }
    }

    public void setBottomMargin(int bottomMargin) {
        FloatingView.bottomMargin = bottomMargin;
    }

    /**
     * Snap animation that reposts itself on the main looper until it lands, then reports the side
     * it landed on through onSnapFinished.
     */
    protected class FloatAnimator implements Runnable {
        private boolean snapLeft;
        private Handler handler;
        private float targetX;
        private float targetY;
        private long startTime;

        FloatAnimator() {
            handler = new Handler(Looper.getMainLooper());
        }

        void start(boolean snapLeft, float x, float y) {
            this.snapLeft = snapLeft;
            this.targetX = x;
            this.targetY = y;
            startTime = System.currentTimeMillis();
            handler.post(this);
        }

        // Each frame moves a growing share of the remaining distance; finishes after 400 ms.
        @Override
        public void run() {
            // Stops once the view is detached, and onSnapFinished is not called in that case.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }
            // Example: at 200 ms progress is 0.5, so 100 px left to go becomes a 50 px step. From
            // 400 ms on, progress is 1 and the step covers all that remains, so the view lands
            // exactly on target.
            float progress = (System.currentTimeMillis() - startTime) / 400f;
            progress = Math.min(1, progress);

            float dx = (targetX - getX()) * progress;
            float dy = (targetY - getY()) * progress;

            moveBy(dx, dy);

            if (progress < 1) {
                handler.post(this);
            } else {
                onSnapFinished(snapLeft);
            }
        }

        private void stop() {
            handler.removeCallbacks(this);
        }
    }

    /**
     * Hook run once the snap lands, with the side it landed on. It is empty here.
     */
    protected void onSnapFinished(boolean isOnLeft) {
    }


    public static void saveXY(float x, float y) {
        ConfigStorage.put(KEY_FLOAT_X, x);
        ConfigStorage.put(KEY_FLOAT_Y, y);
    }

    /**
     * Returns 0 for a coordinate that was never stored, so callers can treat y 0 as no saved
     * position.
     */
    public static float[] getSaveXY() {
        float[] XY = new float[2];
        XY[0] = (float) ConfigStorage.get(KEY_FLOAT_X, 0f);
        XY[1] = (float) ConfigStorage.get(KEY_FLOAT_Y, 0f);
        return XY;
    }
}
