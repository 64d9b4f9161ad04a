/*
 * Plays a looping Lottie loading animation when setAnimationVisible(true) is called, and stops it
 * when the view is set GONE, sees a GONE visibility change, or is detached from the window. The
 * animation reuses PTRefreshHeader.composition when that is non-null and otherwise loads an asset
 * file.
 */
package com.melnotia.maimai.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Lottie 加载动画
 */
public class FrameAnimationView extends LottieAnimationView {

    public FrameAnimationView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyledAttrs) {
        super(context, attrs, defStyledAttrs);
        readAttributes(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE stops playback; INVISIBLE leaves the animation running.
        if (View.GONE == visibility) {
            setAnimationVisible(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setAnimationVisible(false);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // This callback also fires when an ancestor's visibility changes, so a parent set to GONE
        // stops the animation as well.
        super.onVisibilityChanged(changedView, visibility);
        if (View.GONE == visibility) {
            setAnimationVisible(false);
        }
    }

    public void setAnimationVisible(boolean visible) {
        if (visible) {
            // RESTART with an INFINITE repeat count loops from the first frame without end until
            // pause and cancel are called.
            setRepeatMode(ValueAnimator.RESTART);
            setRepeatCount(ValueAnimator.INFINITE);
            if (PTRefreshHeader.composition != null) {
                setComposition(PTRefreshHeader.composition);
            } else {
                setAnimation("lottie/kito_loading.json");
            }
            playAnimation();
        } else {
            pauseAnimation();
            cancelAnimation();
        }

    }

    private void readAttributes(Context context, AttributeSet attrs) {

    }

}
