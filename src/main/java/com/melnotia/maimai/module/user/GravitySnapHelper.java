/*
 * Snaps a RecyclerView's items to a gravity-based position. A GravitySnapDelegate finds the snap
 * target and works out the distance, while LinearSnapHelper drives the fling and the scroll.
 * attachToRecyclerView has to be called so that the delegate is bound to the same RecyclerView the
 * base class snaps.
 */
package com.melnotia.maimai.module.user;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.melnotia.maimai.ui.recyclerview.snaphelper.GravitySnapDelegate;
import com.melnotia.maimai.ui.recyclerview.snaphelper.GravitySnapHelper.SnapCallback;

public class GravitySnapHelper extends LinearSnapHelper {
    private GravitySnapDelegate delegate;


    public GravitySnapHelper(int gravity) {
        this(gravity, false, null);
    }

    public GravitySnapHelper(int gravity,boolean mSnapEnabled) {
        this(gravity, mSnapEnabled, null);
    }


    public GravitySnapHelper(int gravity, boolean mSnapEnabled, SnapCallback mSnapCallback) {
        delegate=new GravitySnapDelegate(gravity,mSnapEnabled,mSnapCallback);
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        // The delegate is bound to the view before the base class registers its scroll and fling
        // handling.
        this.delegate.attach(recyclerView);
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // ret[0] is the horizontal distance, so subtracting dp2px(2) stops the snap 2dp short. For
        // example, a 100px offset at density 2 becomes 96px. The vertical ret[1] is left
        // unchanged.
        int[] ret=delegate.calculateDistance(layoutManager, targetView);
        // 减少 2dp 的间隔
        ret[0] -= SizeUtils.dp2px(2.0F);
        return ret;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return this.delegate.findSnapView(layoutManager);
    }

    public void setSnapEnabled(boolean mSnapEnabled) {
        this.delegate.setSnapEnabled(mSnapEnabled);
    }


}
