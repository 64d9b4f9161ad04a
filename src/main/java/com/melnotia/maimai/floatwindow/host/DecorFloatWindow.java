/*
 * Hosts a FloatingView inside the current activity's decor view instead of a separate system
 * window. onResume looks up the activity's decor FrameLayout, removes the view from any earlier
 * parent, records that decor in decorLayout and adds the view at a bottom corner. onPause removes
 * the view from that activity's decor and clears decorLayout only if it still refers to it.
 * Position is applied to the view itself through moveTo.
 */
package com.melnotia.maimai.floatwindow.host;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.melnotia.maimai.floatwindow.FloatWindowHost;
import com.melnotia.maimai.floatwindow.FloatingView;
import com.melnotia.maimai.utils.RtlUtil;

public class DecorFloatWindow implements FloatWindowHost {

    private FloatingView floatingView;
    /**
     * The decor the view was last added to. It is null before the first resume, after a matching
     * pause, or when the decor lookup failed; while it is null, addFloatingView does nothing.
     */
    private FrameLayout decorLayout;

    public DecorFloatWindow(FloatingView floatingView){
        this.floatingView=floatingView;
    }

    @Override
    public void onResume(Activity activity) {
        // This is null when the activity is null or its decor view cannot be read as a
        // FrameLayout.
        FrameLayout decorView=getDecorView2(activity);
        attachTo(decorView);
    }

    private void attachTo(FrameLayout decorView) {
        // The old parent must be removed first because a View can have only one parent, and
        // addView throws if the view is still attached to another decor.
        if (floatingView != null && floatingView.getParent() != null) {
            ((ViewGroup) floatingView.getParent()).removeView(floatingView);
        }
        this.decorLayout = decorView;
        addFloatingView(floatingView);
    }

    @Override
    public void onPause(Activity activity) {
        FrameLayout decorView=getDecorView2(activity);
        detachFrom(decorView);
    }

    private void detachFrom(FrameLayout decorView) {
        // Removal happens only while the view is attached to a window. Removing a view that is not
        // a child of this decor is a no-op in ViewGroup.
        if (floatingView != null && decorView != null&& ViewCompat.isAttachedToWindow(floatingView)) {
            decorView.removeView(floatingView);
        }
        // The reference is cleared only when the paused activity owns it, so a late pause of an
        // older activity keeps the newer activity's attachment.
        if (decorLayout == decorView) {
            decorLayout = null;
        }
    }

    @Override
    public float getX() {

        // The host keeps no offset of its own; moveTo writes the coordinates straight onto the
        // view with setX and setY.
        return 0;
    }

    @Override
    public float getY() {

        return 0;
    }

    @Override
    public int getBottomMargin() {
        return floatingView!= null ? floatingView.getBottomMargin() : 0;
    }

    @Override
    public void moveTo(float x, float y) {
        if (floatingView != null) {
            floatingView.setX(x);
            floatingView.setY(y);
        }
    }

    private void addFloatingView(final FloatingView floatingView) {
        if (decorLayout == null) {
            return;
        }
        FrameLayout.LayoutParams lp = createLayoutParams(floatingView);
        decorLayout.addView(floatingView, lp);
    }

    private FrameLayout.LayoutParams createLayoutParams(View view) {
        FrameLayout.LayoutParams lp;
        // Existing FrameLayout params are reused so margins set earlier survive; any other params
        // type is replaced by WRAP_CONTENT in both directions.
        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (RtlUtil.isRtlLayout()) {
            lp.gravity = Gravity.BOTTOM | Gravity.START;
        } else {
            lp.gravity = Gravity.BOTTOM | Gravity.END;
        }
        // Only the bottom margin is replaced, with the FloatingView's own value. The left, top and
        // right margins are kept from lp.
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, getBottomMargin());
        return lp;
    }

    private FrameLayout getDecorView2(Activity activity){
        if(activity==null){
            return null;
        }
        try {
            // A decor that is not a FrameLayout raises ClassCastException; that and any other
            // failure are printed and give null.
            return (FrameLayout) activity.getWindow().getDecorView();
        } catch (Exception ee) {
            ee.printStackTrace();
            return null;
        }
    }
}
