/*
 * Manages a single floating view and the FrameLayout that hosts it. attachTo records the host
 * frame even before a view exists. show creates the view once from the application context and
 * adds it to that frame, so either call order ends with the view attached. detachFrom takes the
 * view out of a frame but keeps it, while remove discards it on the main thread. setParams and
 * setListener act only on an existing view, so they belong after show.
 */
package com.melnotia.maimai.floatingview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.floatingview.FloatingEnv;

public class FloatingWindowImpl implements FloatingWindow {

    protected FloatingMagnetView magnetView;
    protected FrameLayout parentLayout;

    /**
     * Protected, so instances come only from subclasses or this package.
     */
    protected FloatingWindowImpl() {
    }

    @Override
    public FloatingWindowImpl remove() {
        // Posted to the main looper, so the view field stays set until the task runs. The view is
        // taken out of its parent only while attached to a window, and parentLayout is kept for a
        // later show.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (magnetView == null) {
                    return;
                }
                if (ViewCompat.isAttachedToWindow(magnetView)) {
                    if (parentLayout != null) {
                        parentLayout.removeView(magnetView);
                    }
                }
                magnetView = null;
            }
        });

        return this;
    }

    // create FloatingMagnetView and add it to FrameLayout
    protected void addMagnetView(Context context) {
        // Synchronized so concurrent show calls create at most one view; further calls do nothing
        // while a view exists.
        synchronized (this) {
            if (magnetView != null) {
                return;
            }

            magnetView = new EnFloatingView(context.getApplicationContext());
            magnetView.setLayoutParams(createLayoutParams());
            // Adds nothing when no host frame is recorded yet; a later attachTo adds the view
            // then.
            addViewToLayout(magnetView);
        }
    }

    // show
    @Override
    public FloatingWindowImpl show() {
        addMagnetView(FloatingEnv.getContext());
        return this;
    }

    // attachTo
    @Override
    public FloatingWindowImpl attachTo(Activity activity) {
        FrameLayout frameLayout = findContent(activity);
        attachTo(frameLayout);
        return this;
    }

    @Override
    public FloatingWindowImpl attachTo(FrameLayout contentFrame) {
        // The frame is recorded even when it is null or no view exists yet, which lets show add
        // the view later.
        this.parentLayout = contentFrame;

        if (magnetView == null) {
            return this;
        }

        // detach from contentFrame in case it is already there
        if (contentFrame != null) {
            contentFrame.removeView(magnetView);
        }

        // detach from previous parent --- just in case
        if (magnetView.getParent() != null) {
            ((ViewGroup) magnetView.getParent()).removeView(magnetView);
        }

        // attach to new contentFrame
        if (contentFrame != null) {
            contentFrame.addView(magnetView);
        }

        return this;
    }

    @Override
    public FloatingWindowImpl detachFrom(Activity activity) {
        FrameLayout contentFrame = findContent(activity);
        detachFrom(contentFrame);
        return this;
    }

    @Override
    public FloatingWindowImpl detachFrom(FrameLayout contentFrame) {
        // Removes the view from the given frame, or from the recorded parent when no frame is
        // given. The view itself is kept for a later attachTo.
        if (parentLayout == contentFrame && contentFrame != null) {
            // The given frame is the recorded host, so the record is cleared as well.
            contentFrame.removeView(magnetView);
            parentLayout = null;
        } else if (contentFrame == null && parentLayout != null) {
            parentLayout.removeView(magnetView);
            parentLayout = null;
        } else if (contentFrame != null) {
            // Any other frame only loses the view; parentLayout still points at the recorded host.
            contentFrame.removeView(magnetView);
        }

        return this;
    }

    @Override
    public FloatingMagnetView getMagnetView() {
        return magnetView;
    }

    @Override
    public FloatingWindowImpl setParams(ViewGroup.LayoutParams params) {
        if (magnetView != null) {
            magnetView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public FloatingWindowImpl setListener(FloatingMagnetListener magnetViewListener) {
        // A listener given before show is dropped, since there is no view to hold it.
        if (magnetView != null) {
            magnetView.setMagnetViewListener(magnetViewListener);
        }
        return this;
    }

    protected void addViewToLayout(FloatingMagnetView magnetView) {
        if (parentLayout == null) {
            return;
        }
        parentLayout.addView(magnetView);
    }

    protected FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.BOTTOM;
        // Anchors the view to the bottom-start corner, lifted 75 dp off the bottom; the other
        // margins keep the zero defaults of new params.
        params.setMargins(0, params.topMargin, params.rightMargin, ResourceUtils.dpToPx(75.0f));
        return params;
    }

    public Rect getVisibleBounds() {
        if (magnetView != null) {
            Rect r = new Rect();
            // The rect is in global screen coordinates; a null result means no view exists.
            magnetView.getGlobalVisibleRect(r);
            return r;
        }
        return null;
    }

    // *** utils ***
    // find FrameLayout contentFrame
    private FrameLayout findContent(Activity activity) {
        if (activity == null) {
            return null;
        }

        try {
            // The activity's android.R.id.content frame. A null activity or a throwing lookup
            // yields null, which sends attachTo and detachFrom down their null-frame paths.
            return (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
