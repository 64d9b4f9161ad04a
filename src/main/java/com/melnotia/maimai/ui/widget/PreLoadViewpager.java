/*
 * A ViewPager subclass that tracks which way the user is paging and reports it. onPageScrolled
 * compares the reported left-hand position with the item that was current when movement began, and
 * picks GOING_RIGHT or GOING_LEFT from that. It flips the direction if the drag reverses. Once the
 * offset settles to zero it resets to IDLE and clears child layer types. Each callback with a
 * non-null state is forwarded, with the position, to the registered PageStateListener. getPageView
 * resolves a position to its child view through the adapter's isViewFromObject.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PreLoadViewpager extends BaseViewPager {
    public static final String TAG = "PreLoadViewpager";

    /**
     * Stays null until the first scroll callback whose offset is near zero sets IDLE. While it is
     * null, no direction is detected and the listener is not called.
     */
    private State state;
    /**
     * Item that was current when movement started from IDLE; both direction checks compare against
     * it.
     */
    private int currentPosition;
    /**
     * When false, the pager never intercepts touches, so its children keep receiving the gestures.
     */
    private boolean scrollEnabled = true;
    private View currentView,nextView;
    private PageStateListener changeListener;

    /**
     * Maps a page position to the adapter's page object, which getPageView matches against
     * children with isViewFromObject.
     */
    private HashMap<Integer, Object> pageObjects = new LinkedHashMap<>();

    public PreLoadViewpager(Context context) {
        this(context,null);
    }

    public PreLoadViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets pages draw outside their own bounds instead of being clipped to them.
        setClipChildren(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.scrollEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Runs once the pager settles. It switches any child that still has a layer type back to
     * LAYER_TYPE_NONE, so offscreen layer buffers are not kept for idle pages.
     */
    private void isStartUnset(){
        int count = getChildCount();
        for(int i=0;i<count;i++){
            View child = getChildAt(i);
            if(child.getLayerType()!= View.LAYER_TYPE_NONE){
                child.setLayerType(View.LAYER_TYPE_NONE,null);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports the page on the left of the visible area as position. Example: with
        // current item 3, dragging toward page 4 gives position 3 and offset 0.2, so GOING_RIGHT.
        // Dragging toward page 2 gives position 2 and offset 0.8, so GOING_LEFT.
        if (state == State.IDLE && positionOffset > 0) {
            currentPosition = getCurrentItem();
            state = position == currentPosition ? State.GOING_RIGHT : State.GOING_LEFT;
        }

        // If the drag reverses mid-gesture, position crosses currentPosition and the direction
        // flips to match.
        boolean goingRight = position == currentPosition;
        if (state == State.GOING_RIGHT && !goingRight) {
            state = State.GOING_LEFT;
        } else if (state == State.GOING_LEFT && goingRight) {
            state = State.GOING_RIGHT;
        }

        // Offsets under 0.0001 count as settled, which absorbs float noise near page boundaries.
        float effectOffset = isNearZero(positionOffset) ? 0 : positionOffset;
        // Either view may be null when no page object is stored for that position or no child
        // matches it.
        currentView = getPageView(position);
        nextView = getPageView(position + 1);
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Settling sets IDLE before the listener call below. The final callback therefore reports
        // IDLE, and the next movement picks a fresh direction.
        if (effectOffset == 0) {
            isStartUnset();
            state = State.IDLE;
        }

        if (changeListener != null && state!=null) {
                changeListener.onStateChanged(state, position);
        }
    }

    private boolean isNearZero(float value) {
        return Math.abs(value) < 0.0001;
    }

    public interface PageStateListener {

        void onStateChanged(State state, int position);

    }

    /**
     * Returns null when no object is stored for the position or no current child belongs to it;
     * otherwise it returns the first child the adapter accepts. An adapter must be set whenever an
     * object exists.
     */
    public View getPageView(int position) {
        Object objectPosition = pageObjects.get(position);
        if (objectPosition == null) {
            return null;
        }

        PagerAdapter adapter = getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (adapter.isViewFromObject(view, objectPosition)) {
                return view;
            }
        }
        return null;
    }

    public void setChangePageListener(PageStateListener l) {
        changeListener = l;
    }

    public enum State {

        /**
         * ViewPager is not scrolling.
         */
        IDLE,

        /**
         * ViewPager is going left
         */
        GOING_LEFT,

        /**
         * ViewPager is going right
         */
        GOING_RIGHT

    }

}
