/*
 * Bounces a view by scaling X and Y together from 1.6 down to 1 over 400 ms. The overshoot
 * interpolator carries the scale briefly below 1 before it settles.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class ScaleBounceAnim {

    private Animator currentAnimator = null;

    public void playBounce(View target) {
        // A previous bounce is ended before a new one starts, with its listeners removed first.
        // Ending it jumps its scale to 1, so two sets never drive the same properties at once.
        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.end();
            currentAnimator.cancel();
        }

        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(target, "scaleX", 1.6f, 1f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(target, "scaleY", 1.6f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        currentAnimator = animSet;
        currentAnimator.setDuration(400L);
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.playTogether(animatorScaleX, animatorScaleY);
        animSet.start();
    }

}
