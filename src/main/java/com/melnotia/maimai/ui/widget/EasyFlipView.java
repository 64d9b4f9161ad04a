package com.melnotia.maimai.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A card with two faces: its first child is the front, its second the back. flipTheView turns the
 * card over (a half turn about the vertical axis, swapping the faces at the edge); flipBack turns
 * it back when the back is showing.
 */
public class EasyFlipView extends FrameLayout {

    private static final long HALF_FLIP_DURATION = 200;

    private View frontLayout;
    private View backLayout;
    private boolean flipped;
    private boolean flipping;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        frontLayout = getChildCount() > 0 ? getChildAt(0) : null;
        backLayout = getChildCount() > 1 ? getChildAt(1) : null;
        showFace();
    }

    public View getFrontLayout() {
        return frontLayout;
    }

    public View getBackLayout() {
        return backLayout;
    }

    /** True while the back is the face shown. */
    public boolean isFlipped() {
        return flipped;
    }

    public void flipBack() {
        if (flipped) {
            flipTheView();
        }
    }

    /** Turns the card over to its other face; a turn already under way is left to finish. */
    public void flipTheView() {
        if (flipping) {
            return;
        }
        if (!isAttachedToWindow()) {
            flipped = !flipped;
            showFace();
            return;
        }
        flipping = true;
        ObjectAnimator firstHalf = ObjectAnimator.ofFloat(this, View.ROTATION_Y, 0f, 90f);
        firstHalf.setDuration(HALF_FLIP_DURATION);
        firstHalf.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flipped = !flipped;
                showFace();
                ObjectAnimator secondHalf = ObjectAnimator.ofFloat(EasyFlipView.this, View.ROTATION_Y, -90f, 0f);
                secondHalf.setDuration(HALF_FLIP_DURATION);
                secondHalf.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flipping = false;
                    }
                });
                secondHalf.start();
            }
        });
        firstHalf.start();
    }

    private void showFace() {
        if (frontLayout != null) {
            frontLayout.setVisibility(flipped ? GONE : VISIBLE);
        }
        if (backLayout != null) {
            backLayout.setVisibility(flipped ? VISIBLE : GONE);
        }
    }
}
