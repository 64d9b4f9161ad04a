/*
 * Makes a custom AppBarLayout move by direct touch drags and by flings rather than through nested
 * scrolling, whose callbacks all route to handlers that do nothing or return false.
 * handleInterceptTouchEvent and handleTouchEvent share the tracked pointer id, the last Y, the
 * drag flag and one VelocityTracker; a drag becomes dragScroll calls and lifting the finger
 * becomes flingAppBar. A fling runs on an OverScroller that a FlingRunnable steps on each
 * animation frame, and if the bar ends fully collapsed the remaining velocity is handed to the
 * list. The bar and its parent are captured during the first measure pass, and the touch and
 * scroll paths rely on that having happened.
 */
package com.melnotia.maimai.ui.widget.smoothbar;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class SmoothAppBarBehavior extends AppBarLayout.Behavior {
    private static final String TAG = SmoothAppBarBehavior.class.getSimpleName();
    /**
     * Marks that no pointer is tracked; the intercept MOVE branch bails out on it before looking
     * up a pointer index.
     */
    private static final int INVALID_POINTER = -1;
    /**
     * Y of the tracked pointer at DOWN or at the last accepted drag step; every dy is measured
     * against it.
     */
    private int lastMotionY;
    private int activePointerId = INVALID_POINTER;
    /**
     * -1 means not read yet; both touch handlers fill it from ViewConfiguration on their first
     * event, because a context is needed.
     */
    private int touchSlop = -1;
    /**
     * Set in onMeasureChild and null until then, yet the intercept MOVE branch and dragScroll
     * dereference it.
     */
    private SmoothAppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Once true, the intercept handler claims every further MOVE and handleTouchEvent scrolls the
     * bar with it.
     */
    private boolean beingDragged;

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return handleInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return handleNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY) {
        return handleNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        handleNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        handleNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        return handleStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target) {
        stopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return handleTouchEvent(parent, child, ev);
    }

    /**
     * 处理是否关联事件
     */
    public boolean handleInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        final int action = ev.getAction();
        // A MOVE during an active drag is claimed at once, skipping the slop and position checks
        // below.
        if (action == MotionEvent.ACTION_MOVE && beingDragged) {
            return true;
        }

        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == INVALID_POINTER) {
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int y = (int) ev.getY(pointerIndex);
                final int x = (int) ev.getX(pointerIndex);
                final int yDiff = y - lastMotionY;

                // Inside the bar, any vertical movement past the slop starts a drag: with slop 8,
                // a pointer going from 300 to 290 gives |-10| > 8, so the drag begins and
                // lastMotionY becomes 290.
                if (parent.isPointInChildBounds(child, x, y)) {
                    if (Math.abs(yDiff) > touchSlop) {
                        beingDragged = true;
                        lastMotionY = y;
                    }
                } else {
                    // Over the list, an upward move is left to the list when the bar is already
                    // collapsed (offset at or below -scrollRange, e.g. -144 for range 144);
                    // otherwise past the slop the bar takes it.
                    if (yDiff < 0) {
                        if (appBarLayout.getCurOffset() < 0 && appBarLayout.getCurOffset() <= -appBarLayout.getScrollRange()) {
                            beingDragged = false;
                        } else if (Math.abs(yDiff) > touchSlop) {
                            beingDragged = true;
                            lastMotionY = y;
                        }
                    } else if (yDiff > 0) {
                        // A downward move is left to the list while isAtBottom() is true, which is
                        // the negation of RecyclerScrollUtil.reachedTop for the list, so the list
                        // scrolls back before the bar expands.
                        if (appBarLayout.isAtBottom()) {
                            beingDragged = false;
                        } else if (Math.abs(yDiff) > touchSlop) {
                            beingDragged = true;
                            lastMotionY = y;
                        }
                    }
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // UP or CANCEL ends the gesture without a fling here, since no drag was claimed,
                // and releases the tracker.
                beingDragged = false;
                activePointerId = INVALID_POINTER;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            // DOWN records the start point, stops any running fling and returns false, so children
            // still get taps. The velocity tracker is obtained only here.
            case MotionEvent.ACTION_DOWN: {
                if (flingRunnable != null) {
                    child.removeCallbacks(flingRunnable);
                    flingRunnable = null;
                }
                beingDragged = false;
                lastMotionY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                ensureVelocityTracker();
                break;
            }
        }

        // Every event, including the DOWN that just obtained the tracker, is recorded so the
        // velocity at UP covers the whole gesture.
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        // Returning true makes the parent send the rest of the gesture to onTouchEvent, that is,
        // to handleTouchEvent.
        return beingDragged;
    }

    /**
     * Obtained only on an intercepted DOWN and recycled on UP or CANCEL; while it is null, UP
     * produces no fling.
     */
    private VelocityTracker velocityTracker;

    /**
     * 滑动处理事件
     */
    public boolean handleTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    return false;
                }
                final int y = (int) ev.getY(activePointerIndex);
                // Positive when the finger moves up, the same sign dragScroll uses to lower the
                // offset and collapse the bar.
                int dy = lastMotionY - y;
                // The first move past the slop subtracts the slop so the bar does not jump: with
                // slop 8 and a 20 px upward move, dy becomes 12.
                if (!beingDragged && Math.abs(dy) > touchSlop) {
                    beingDragged = true;
                    if (dy > 0) {
                        dy -= touchSlop;
                    } else {
                        dy += touchSlop;
                    }
                }
                if (beingDragged) {
                    lastMotionY = y;
                    dragScroll(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is in pixels per second for the tracked pointer; an upward swipe gives
                // a negative value, which flings the offset toward -scrollRange.
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float yvel = VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
                    flingAppBar(yvel);
                }
                // fall through to reset the drag state
            case MotionEvent.ACTION_CANCEL:
                // UP falls through to here, so the drag state and tracker are cleared after the
                // fling has been started.
                beingDragged = false;
                activePointerId = INVALID_POINTER;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // Only MOVE reaches this with a live tracker, because UP and CANCEL have already recycled
        // it.
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        // Always claims the event so the parent keeps delivering the gesture to this behavior.
        return true;
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, final AppBarLayout child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Runs once, the first time a SmoothAppBarLayout is measured, and lets the layout hold
        // this behavior through bindBehavior.
        if (appBarLayout == null && child instanceof SmoothAppBarLayout) {
            coordinatorLayout = parent;
            appBarLayout = (SmoothAppBarLayout) child;
            appBarLayout.bindBehavior();
        }
        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    public boolean flingAppBar(float velocityY) {
        // The fling is bounded between fully collapsed (-scrollRange) and fully expanded (0).
        return startFling(coordinatorLayout, appBarLayout, -appBarLayout.getScrollRange(), 0, velocityY);
    }

    private FlingRunnable flingRunnable;
    private OverScroller scroller;

    /**
     * Cancels any pending fling frame, then flings on Y only from the current offset; if the
     * scroller reports motion, a FlingRunnable steps it each frame, otherwise the finish logic
     * runs at once. Returns whether an animation was started.
     */
    public boolean startFling(CoordinatorLayout parent, AppBarLayout child, int minOffset, int maxOffset, float velocityY) {
        boolean wantsFling = false;

        if (flingRunnable != null) {
            child.removeCallbacks(flingRunnable);
            flingRunnable = null;
        }

        if (scroller == null) {
            scroller = new OverScroller(child.getContext());
        }

        scroller.fling(
                0,
                getTopAndBottomOffset(),
                0,
                Math.round(velocityY),
                0,
                0,
                minOffset,
                maxOffset);

        if (scroller.computeScrollOffset()) {
            wantsFling = true;
            flingRunnable = new FlingRunnable(parent, child, velocityY);
            ViewCompat.postOnAnimation(child, flingRunnable);
        } else {
            onFlingFinished(parent, child);
        }
        return wantsFling;
    }

    protected void onFlingFinished(CoordinatorLayout parent, AppBarLayout layout) {
        beingDragged = false;
        // When the bar stops exactly fully collapsed, the scroller's remaining speed, a
        // non-negative magnitude, is passed to the list as an upward content fling so the motion
        // carries on into the list.
        if (scroller != null && getTopAndBottomOffset() == -appBarLayout.getScrollRange()) {
            appBarLayout.flingList(0, (int) scroller.getCurrVelocity());
        }
    }

    public int dragScroll(int dy) {
        // Positive dy collapses the bar: offset -50 with dy 30 targets -80, kept within
        // [-scrollRange, 0].
        return scrollChildBy(coordinatorLayout, appBarLayout, dy, -appBarLayout.getScrollRange(), 0);
    }

    public int scrollChildBy(CoordinatorLayout coordinatorLayout, AppBarLayout child, int dy, int minOffset, int maxOffset) {
        // Scroll callbacks receive the raw dy before clamping, even when the bar cannot move.
        appBarLayout.dispatchScroll(dy);
        return scrollClamped(coordinatorLayout, child, getTopAndBottomOffset() - dy, minOffset, maxOffset);
    }

    int scrollUnclamped(CoordinatorLayout coordinatorLayout, AppBarLayout child, int newOffset) {
        // Used by FlingRunnable, whose scroller already keeps Y inside the fling bounds.
        return scrollClamped(coordinatorLayout, child, newOffset, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public int scrollClamped(CoordinatorLayout coordinatorLayout,
                             AppBarLayout appBarLayout, int newOffset, int minOffset, int maxOffset) {
        final int curOffset = getTopAndBottomOffset();
        int consumed = 0;

        // The bar moves only when minOffset is non-zero and the current offset lies in range; with
        // a scroll range of 0, dragScroll passes 0 as the minimum and nothing moves. Going from
        // -50 to -80 returns 30 consumed, the same sign as dy, and offset listeners are told -80.
        if (minOffset != 0 && curOffset >= minOffset && curOffset <= maxOffset) {
            newOffset = clamp(newOffset, minOffset, maxOffset);
            if (curOffset != newOffset) {
                setTopAndBottomOffset(newOffset);
                this.appBarLayout.dispatchOffsetChanged(newOffset);
                consumed = curOffset - newOffset;
            }
        }
        return consumed;
    }

    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        }
        return value;
    }

    public void stopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target) {
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    public void handleNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
    }

    public boolean handleNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY) {
        return false;
    }

    public boolean handleNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    public boolean handleStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        return false;
    }

    public void handleNestedScrollAccepted(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes) {
    }

    /**
     * Steps the shared scroller once per animation frame and reposts itself while the scroller
     * still runs.
     */
    private class FlingRunnable implements Runnable {
        private final CoordinatorLayout parentLayout;
        private final AppBarLayout appBarLayout;
        private float flingVelocity;

        FlingRunnable(CoordinatorLayout parent, AppBarLayout layout, float velocity) {
            parentLayout = parent;
            appBarLayout = layout;
            flingVelocity = velocity;
        }

        @Override
        public void run() {
            if (appBarLayout != null && scroller != null) {
                if (scroller.computeScrollOffset()) {
                    scrollUnclamped(parentLayout, appBarLayout, scroller.getCurrY());
                    ViewCompat.postOnAnimation(appBarLayout, this);
                } else if (flingVelocity < 0 &&
                        scroller.getCurrY() == -
                                SmoothAppBarBehavior.this.appBarLayout.getScrollRange() && !
                        SmoothAppBarBehavior.this.appBarLayout.isAtTop()
                        ) {
                    // Reached when a negative-velocity fling ends exactly at -scrollRange while
                    // isAtTop() is false: only the drag flag is cleared, and no velocity goes to
                    // the list.
                    beingDragged = false;
                } else {
                    // Every other end of a fling goes to onFlingFinished, which may pass the
                    // leftover velocity on to the list.
                    onFlingFinished(parentLayout, appBarLayout);
                }
            }
        }
    }
}
