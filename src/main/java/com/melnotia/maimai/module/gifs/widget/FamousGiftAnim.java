/*
 * Plays an SVGA gift effect with the gift's name label sliding across it. As the effect starts,
 * the label slides in from the right while fading in; it then slides off to the left while fading
 * out, timed to finish with the effect. generateBaseView inflates the layout and captures the
 * label, and generateSvgaView takes the image view from that same layout. onAnimationStart
 * schedules the two slides as runnables posted on the base view. The current AnimatorSet and the
 * posted runnables are shared state that stopAnim clears before handing over to the superclass.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;

public final class FamousGiftAnim extends SvgaAnimView {

    /**
     * Positions are converted from dp to pixels once here and used as translationX values: the
     * label moves from enterX (375dp) to centerX (68.5dp) and later to exitX (-238dp).
     */
    public FamousGiftAnim(Context context, Gift gift) {
        this.context = context;
        this.gift = gift;
        this.avatarAnimTime = 600L;
        this.enterRunnable = new FamousGiftAnim.EnterRunnable();
        this.exitRunnable = new FamousGiftAnim.ExitRunnable();
        this.centerX = (float) ResourceUtils.dp2px(68.5F);
        this.exitX = (float) (-ResourceUtils.dp2px(238.0F));
        this.enterX = (float) ResourceUtils.dp2px(375.0F);
    }

    /**
     * Returns the gift's TUrl, or an empty string when the gift or its URL is null, so callers
     * never receive null.
     */
    @Override
    public String getEffectUrl() {
        Gift currentGift = gift;
        if (currentGift != null) {
            String url = currentGift.getTUrl();
            if (null != url) {
                return url;
            }
        }

        return "";
    }

    @Override
    protected void onAnimationStart(Drawable drawable) {
        super.onAnimationStart(drawable);
        View view = baseView;
        // The enter slide is posted rather than run directly, so it executes from the view's
        // message queue.
        if (view != null) {
            view.post((Runnable) enterRunnable);
        }

        // A missing drawable or duration leaves the total at 0, which gives a delay of -600 ms, so
        // no exit slide is scheduled.
        long totalDuration = 0L;
        GlideSvgaDrawable svgaDrawable = (GlideSvgaDrawable) drawable;
        Long duration;
        if (svgaDrawable != null) {
            duration = svgaDrawable.getDuration();
            if (duration != null) {
                totalDuration = duration;
            }
        }

        // start the exit animation so that it ends together with the svga
        long exitDelay = totalDuration - avatarAnimTime;
        // For example, an SVGA lasting 3000 ms gives a delay of 2400 ms, so the 600 ms exit slide
        // runs from 2400 to 3000 ms. Effects shorter than 600 ms get no exit slide.
        duration = exitDelay;
        if (exitDelay >= 0L) {
            view = baseView;
            if (view != null) {
                view.postDelayed((Runnable) exitRunnable, duration);
            }

        }
    }

    @Override
    public void stopAnim() {
        // Both pending runnables are removed first so no slide can start after stopping; then any
        // running set is cancelled before the superclass stops the effect.
        View view = baseView;
        if (view != null) {
            view.removeCallbacks((Runnable) enterRunnable);
        }

        view = baseView;
        if (view != null) {
            view.removeCallbacks((Runnable) exitRunnable);
        }

        AnimatorSet animatorSet = currentAnimatorSet;
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        super.stopAnim();
    }

    @Override
    protected View generateBaseView(ViewGroup parent) {
        // The layout is inflated without a parent; the parent argument is not used here.
        baseView = LayoutInflater.from(context).inflate(R.layout.layout_famous_gift, (ViewGroup) null);

        TextView nameView;
        findName:
        {
            // If baseView is null after inflation, showTv becomes null and no name is set.
            View view = baseView;
            if (view != null) {
                View root = view;
                if (view != null) {
                    nameView = (TextView) root.findViewById(R.id.tv_gift_name);
                    break findName;
                }
            }

            nameView = null;
        }

        showTv = nameView;
        if (nameView != null) {
            // A null gift passes null text, which the TextView shows as empty.
            Gift currentGift = gift;
            nameView.setText((CharSequence) (currentGift != null ? currentGift.getGiftName() : null));
        }

        return baseView;
    }

    @Override
    protected ImageView generateSvgaView(ViewGroup parent) {
        ImageView svgaView;
        findSvga:
        {
            // This reads baseView, so it yields null unless generateBaseView has already run and
            // produced a view.
            View view = baseView;
            if (view != null) {
                View root = view;
                if (view != null) {
                    svgaView = (ImageView) root.findViewById(R.id.famous_gift_svga);
                    break findSvga;
                }
            }

            svgaView = null;
        }

        return svgaView;
    }
    /**
     * Slides showTv from enterX to centerX while fading alpha from 0 to 1, both over
     * avatarAnimTime. The set is stored in currentAnimatorSet so stopAnim can cancel it.
     */
    private final class EnterRunnable implements Runnable {
        @Override
        public void run() {
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(showTv, "translationX", enterX, centerX);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(showTv, "alpha", 0.0F, 1.0F);
            currentAnimatorSet = new AnimatorSet();
            AnimatorSet animatorSet = currentAnimatorSet;
            if (animatorSet != null) {
                animatorSet.playTogether(new Animator[]{(Animator) translateAnimator, (Animator) alphaAnimator});
            }

            animatorSet = currentAnimatorSet;
            if (animatorSet != null) {
                animatorSet.setDuration(avatarAnimTime);
            }

            animatorSet = currentAnimatorSet;
            if (animatorSet != null) {
                animatorSet.start();
            }
        }

        public EnterRunnable() {
        }
    }
    /**
     * Mirrors the enter slide: it moves from centerX to exitX and fades alpha from 1 to 0. Because
     * it replaces currentAnimatorSet, stopAnim cancels only this set once it has started.
     */
    private final class ExitRunnable implements Runnable {
        @Override
        public void run() {
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(showTv, "translationX", centerX, exitX);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(showTv, "alpha", 1.0F, 0.0F);
            currentAnimatorSet = new AnimatorSet();
            AnimatorSet animatorSet = currentAnimatorSet;
            if (animatorSet != null) {
                animatorSet.playTogether(new Animator[]{(Animator) translateAnimator, (Animator) alphaAnimator});
            }

            animatorSet = currentAnimatorSet;
            if (animatorSet != null) {
                animatorSet.setDuration(avatarAnimTime);
            }

            animatorSet = currentAnimatorSet;
            if (animatorSet != null) {
                animatorSet.start();
            }
        }

        public ExitRunnable() {
        }
    }
    /**
     * The length of each slide in milliseconds, and also how far before the SVGA ends the exit
     * slide begins.
     */
    private final long avatarAnimTime;
    private final float centerX;
    private final float exitX;
    private final float enterX;
    private final EnterRunnable enterRunnable;
    private final ExitRunnable exitRunnable;
    private AnimatorSet currentAnimatorSet;
    private TextView showTv;
    private final Context context;
    private final Gift gift;
}
