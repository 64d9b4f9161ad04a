/*
 * Snaps a linear list so the item nearest the chosen edge lines up with that edge. findSnapView
 * picks that item, and calculateDistance gives the scroll needed to align it. When a callback is
 * given, attach adds a scroll listener that reports the snapped position once each time the list
 * comes to rest. The two methods share the cached OrientationHelpers and the layout direction read
 * in attach.
 */
package com.melnotia.maimai.ui.recyclerview.snaphelper;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the item nearest to one edge of a linear list (gravity START, END, TOP or BOTTOM) onto
 * that edge, and tells the SnapCallback which item it snapped to once the list comes to rest.
 * In a right-to-left list START and END are mirrored.
 */
public class GravitySnapDelegate {

    private final int gravity;
    private boolean snapEnabled;
    private final GravitySnapHelper.SnapCallback snapCallback;
    /**
     * The layout direction is read only in attach; a direction changed later is not seen.
     */
    private boolean isRtl;
    /**
     * Cached per layout manager and rebuilt when a different one is passed.
     */
    private OrientationHelper horizontalHelper;
    private OrientationHelper verticalHelper;
    /**
     * The last position reported, so resting again on the same item calls the callback only once.
     */
    private int lastSnappedPosition = RecyclerView.NO_POSITION;

    public GravitySnapDelegate(int gravity, boolean snapEnabled, GravitySnapHelper.SnapCallback snapCallback) {
        this.gravity = gravity;
        this.snapEnabled = snapEnabled;
        this.snapCallback = snapCallback;
    }

    public void attach(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        isRtl = recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Without a callback, no scroll listener is added.
        if (snapCallback != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE || rv.getLayoutManager() == null) {
                        return;
                    }
                    View snapView = findSnapView(rv.getLayoutManager());
                    // A null snap view, with snapping off or a non-linear list, gives NO_POSITION,
                    // which is never reported.
                    int position = snapView == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(snapView);
                    // If the position is new, it is recorded before the callback runs.
                    if (position != RecyclerView.NO_POSITION && position != lastSnappedPosition) {
                        lastSnappedPosition = position;
                        snapCallback.onSnap(position);
                    }
                }
            });
        }
    }

    public void setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
    }

    /**
     * {x, y}: how far the list must scroll to bring targetView's edge onto the list's edge.
     */
    public int[] calculateDistance(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper helper = getHorizontalHelper(layoutManager);
            // Horizontally, the start edge is used when snapsToStart and isRtl differ. For
            // example, START in a right-to-left list aligns to the end. For example, an item whose
            // start is 30 px past the padded edge gives 30, the scroll that brings it onto the
            // edge.
            out[0] = snapsToStart() != isRtl ? distanceToStart(targetView, helper) : distanceToEnd(targetView, helper);
        }
        if (layoutManager.canScrollVertically()) {
            OrientationHelper helper = getVerticalHelper(layoutManager);
            // Vertical lists ignore the layout direction: TOP aligns to the start, anything else
            // to the end.
            out[1] = snapsToStart() ? distanceToStart(targetView, helper) : distanceToEnd(targetView, helper);
        }
        return out;
    }

    /**
     * The item to snap: the one whose edge is nearest the list's edge; null when snapping is off or
     * the list is not linear.
     */
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Returning null tells the caller there is nothing to snap: snapping is off, the layout is
        // not linear, or no children are laid out.
        if (!snapEnabled || !(layoutManager instanceof LinearLayoutManager) || layoutManager.getChildCount() == 0) {
            return null;
        }
        OrientationHelper helper = layoutManager.canScrollHorizontally()
                ? getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager);
        // The same edge choice as calculateDistance, so the item chosen is the one that will be
        // aligned.
        boolean toStart = layoutManager.canScrollHorizontally() ? snapsToStart() != isRtl : snapsToStart();
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // The absolute value counts an item 10 px before the edge the same as one 10 px after
            // it.
            int distance = Math.abs(toStart ? distanceToStart(child, helper) : distanceToEnd(child, helper));
            // The strict comparison keeps the earlier child when two are equally close.
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }

    private boolean snapsToStart() {
        // Only START, LEFT and TOP count as start; END, RIGHT, BOTTOM or any other value snaps to
        // the end.
        return gravity == Gravity.START || gravity == Gravity.LEFT || gravity == Gravity.TOP;
    }

    private int distanceToStart(View view, OrientationHelper helper) {
        return helper.getDecoratedStart(view) - helper.getStartAfterPadding();
    }

    private int distanceToEnd(View view, OrientationHelper helper) {
        return helper.getDecoratedEnd(view) - helper.getEndAfterPadding();
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // A new helper is made when the list's layout manager is swapped.
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }
}
