/*
 * Plays a two-stage card flip about the vertical axis: the leaving view turns edge-on, then is
 * hidden while the entering view turns in from the opposite edge. The second stage starts only
 * from the first animation's end callback, so the stages never overlap and each takes the same
 * duration.
 */
package com.melnotia.maimai.lottery.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class CardFlipper {
    public static void flip(final View leaveView, final View enterView, final long duration) {
        final ObjectAnimator leave = ObjectAnimator.ofFloat(leaveView, "rotationY", 0.0f, 90.0f);
        final ObjectAnimator enter = ObjectAnimator.ofFloat(enterView, "rotationY", -90.0f, 0.0f);
        // Tension 2.0 lets the entering view swing past 0 degrees before settling back.
        enter.setInterpolator(new OvershootInterpolator(2.0f));
        leave.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                leaveView.setVisibility(View.GONE);
                enter.setDuration(duration).start();
                enterView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });
        leave.setDuration(duration).start();
    }
}
