package com.melnotia.maimai.module.gifs.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnotia.maimai.net.model.Gift;

/**
 * An SVGA gift effect with a text or banner that moves over it. Subclasses hook in through
 * startAnim (attached to its container), onAnimationStart (the effect began, with its drawable)
 * and stopAnim (their own clean-up, then super.stopAnim() ends the effect).
 */
public abstract class SvgaAnimView extends BaseSvgaAnim {
    protected Context context;
    protected Gift gift;
    protected TextView showTv;
    protected AnimatorSet currentAnimatorSet;
    protected Runnable enterRunnable;
    protected Runnable exitRunnable;
    /** Length of the text's enter and exit moves, in ms. */
    protected long avatarAnimTime;
    /** translationX of the text before entering, at rest and after leaving, in px. */
    protected float enterX;
    protected float centerX;
    protected float exitX;

    @Override
    public void attach(@Nullable ViewGroup parent) {
        startAnim(parent);
    }

    public void startAnim(ViewGroup container) {
        super.attach(container);
    }

    @Override
    protected void onAnimationStart2(Drawable drawable) {
        super.onAnimationStart2(drawable);
        onAnimationStart(drawable);
    }

    protected void onAnimationStart(Drawable drawable) {
    }

    @Override
    public void stop() {
        if (!isAnimating()) {
            return;
        }
        stopAnim();
    }

    public void stopAnim() {
        super.stop();
    }

    @Nullable
    @Override
    public abstract String getEffectUrl();
}
