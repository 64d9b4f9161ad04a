/*
 * Shows a guard gift effect: an inflated layout holding an SVGA view and two avatar images, loaded
 * for the notification's left and right users, with the avatar row placed a fifth of the screen
 * height from the top. When the SVGA drawable starts, the avatars slide in from opposite sides and
 * fade in over avatarAnimTime. A delayed runnable then slides them back out, starting two
 * avatarAnimTime before the SVGA's duration ends. stop removes both pending runnables and cancels
 * the running avatar animation before the base teardown removes the view.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.jce.GuardGiftNotify;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;
import com.melnotia.maimai.ui.glide.GlideUtils;

public final class GuardGiftAnimView extends BaseSvgaAnim {
    @Nullable
    private final Context context;
    @Nullable
    private final GuardGiftNotify guardGiftNotify;
    @Nullable
    private ImageView leftAvatarIv;
    @Nullable
    private ImageView rightAvatarIv;
    private final float avatarLeftEnterX;
    private final float avatarLeftExitX;
    private final float avatarRightEnterX;
    private final float avatarRightExitX;
    private final long avatarAnimTime = 500;
    /**
     * Single instances are kept so that stop can remove exactly the callbacks that were posted.
     */
    private final AvatarEnterRunnable avatarEnterRunnable;
    private final AvatarExitRunnable avatarExitRunnable;
    /**
     * Holds the most recently started avatar set, so that stop can cancel it.
     */
    @Nullable
    private AnimatorSet currentAnimatorSet;

    public GuardGiftAnimView(@Nullable Context context, @Nullable GuardGiftNotify guardGiftNotify) {
        this.context = context;
        this.guardGiftNotify = guardGiftNotify;
        avatarEnterRunnable = new AvatarEnterRunnable();
        avatarExitRunnable = new AvatarExitRunnable();
        // Pixel translationX values converted from dp. The left avatar moves between -80dp and
        // 112.5dp and the right one between 375dp and 182.5dp, so they enter from opposite edges.
        avatarLeftEnterX = ResourceUtils.dpToPx(112.5f);
        avatarLeftExitX = -ResourceUtils.dpToPx(80f);
        avatarRightEnterX = ResourceUtils.dpToPx(182.5f);
        avatarRightExitX = ResourceUtils.dpToPx(375f);
    }

    @NonNull
    @Override
    public String getEffectUrl() {
        // A missing notification or URL yields "", which makes loadSvga stop the effect at once.
        return guardGiftNotify != null && guardGiftNotify.effectUrl != null
                ? guardGiftNotify.effectUrl
                : "";
    }

    @Override
    protected void onAnimationStart2(Drawable drawable) {
        super.onAnimationStart2(drawable);
        if (baseView != null) {
            // The enter animation is posted to the view's message queue rather than run inside the
            // drawable callback.
            baseView.post(avatarEnterRunnable);
        }

        GlideSvgaDrawable glideSvgaDrawable = (GlideSvgaDrawable) drawable;
        // A null drawable and a null duration both count as 0 ms.
        Long duration = glideSvgaDrawable != null ? glideSvgaDrawable.getDuration() : Long.valueOf(0L);
        if (duration == null) {
            duration = 0L;
        }

        // Start the exit animation so that it ends together with the SVGA animation
        long delay = duration - avatarAnimTime * 2;
        // With a 3000 ms duration, delay is 3000 - 2*500 = 2000, so the exit runs from 2000 to
        // 2500 ms. Any duration under 1000 ms, including an unknown one taken as 0, gives a
        // negative delay, and the avatars are never animated out.
        if (delay >= 0) {
            if (baseView != null) {
                baseView.postDelayed(avatarExitRunnable, delay);
            }
        }
    }

    @Override
    public void stop() {
        if (baseView != null) {
            // Pending runnables are removed first so that neither can start an animation after
            // teardown. Canceling the current set then halts one already in progress.
            baseView.removeCallbacks(avatarEnterRunnable);
        }
        if (baseView != null) {
            baseView.removeCallbacks(avatarExitRunnable);
        }
        if (currentAnimatorSet != null) {
            currentAnimatorSet.cancel();
        }
        super.stop();
    }

    @Override
    protected View generateBaseView(ViewGroup parent) {
        // Inflated with no parent, because attach adds the returned view itself. The avatars and
        // the SVGA view are looked up inside this layout.
        baseView = LayoutInflater.from(context).inflate(R.layout.layout_guard_gift, null);
        leftAvatarIv = baseView != null ? baseView.findViewById(R.id.avatar_left) : null;
        rightAvatarIv = baseView != null ? baseView.findViewById(R.id.avatar_right) : null;
        // A missing notification or side passes null as the image source. ic_mine_avatar is passed
        // with it.
        GlideUtils.loadImage(context, leftAvatarIv,
                guardGiftNotify != null && guardGiftNotify.left != null ? guardGiftNotify.left.avatar : null,
                R.drawable.ic_mine_avatar);
        GlideUtils.loadImage(context, rightAvatarIv,
                guardGiftNotify != null && guardGiftNotify.right != null ? guardGiftNotify.right.avatar : null,
                R.drawable.ic_mine_avatar);
        View layoutAvatar = baseView != null ? baseView.findViewById(R.id.layout_avatar) : null;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) (layoutAvatar != null ? layoutAvatar.getLayoutParams() : null);
        if (layoutParams != null) {
            // For example, on a 2000 px tall screen the top margin is 2000 / 5 = 400 px, using
            // integer division.
            layoutParams.topMargin = ScreenUtils.getScreenHeight(context) / 5;
        }
        if (layoutAvatar != null) {
            layoutAvatar.setLayoutParams(layoutParams);
        }
        return baseView;
    }

    @Override
    protected ImageView generateSvgaView(ViewGroup parent) {
        // Depends on generateBaseView having already set baseView, which attach does first. Before
        // that it returns null.
        return baseView != null ? baseView.findViewById(R.id.regiment_gift_svga) : null;
    }

    /**
     * Moves both avatars from their exit X to their enter X while alpha goes from 0 to 1. All four
     * animators run together over avatarAnimTime.
     */
    private final class AvatarEnterRunnable implements Runnable {
        @Override
        public void run() {
            ObjectAnimator animatorLeftX = ObjectAnimator.ofFloat(leftAvatarIv, "translationX", avatarLeftExitX, avatarLeftEnterX);
            ObjectAnimator animatorLeftAlpha = ObjectAnimator.ofFloat(leftAvatarIv, "alpha", 0, 1);
            ObjectAnimator animatorRightX = ObjectAnimator.ofFloat(rightAvatarIv, "translationX", avatarRightExitX, avatarRightEnterX);
            ObjectAnimator animatorRightAlpha = ObjectAnimator.ofFloat(rightAvatarIv, "alpha", 0, 1);
            // Replaces the field, so that stop cancels whichever set was started last.
            currentAnimatorSet = new AnimatorSet();
            if (currentAnimatorSet != null) {
                currentAnimatorSet.playTogether(animatorLeftX, animatorRightX, animatorLeftAlpha, animatorRightAlpha);
            }
            if (currentAnimatorSet != null) {
                currentAnimatorSet.setDuration(avatarAnimTime);
            }
            if (currentAnimatorSet != null) {
                currentAnimatorSet.start();
            }
        }
    }

    /**
     * Mirrors the enter animation: from enter X to exit X, with alpha going from 1 to 0.
     */
    private final class AvatarExitRunnable implements Runnable {
        @Override
        public void run() {
            ObjectAnimator animatorLeftX = ObjectAnimator.ofFloat(leftAvatarIv, "translationX", avatarLeftEnterX, avatarLeftExitX);
            ObjectAnimator animatorLeftAlpha = ObjectAnimator.ofFloat(leftAvatarIv, "alpha", 1, 0);
            ObjectAnimator animatorRightX = ObjectAnimator.ofFloat(rightAvatarIv, "translationX", avatarRightEnterX, avatarRightExitX);
            ObjectAnimator animatorRightAlpha = ObjectAnimator.ofFloat(rightAvatarIv, "alpha", 1, 0);
            // Overwrites the enter set in the field, so that stop now targets the exit set.
            currentAnimatorSet = new AnimatorSet();
            if (currentAnimatorSet != null) {
                currentAnimatorSet.playTogether(animatorLeftX, animatorRightX, animatorLeftAlpha, animatorRightAlpha);
            }
            if (currentAnimatorSet != null) {
                currentAnimatorSet.setDuration(avatarAnimTime);
            }
            if (currentAnimatorSet != null) {
                currentAnimatorSet.start();
            }
        }
    }
}
