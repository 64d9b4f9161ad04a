/*
 * Plays a one-shot SVGA effect on top of a parent layout. attach builds the effect views, adds
 * them to the parent, marks the effect as running and asks GlideUtils to load the effect URL, with
 * this object as the Glide listener. When the drawable is ready, callbacks are registered on it:
 * its start notifies the added listeners and its end calls stop. stop tears everything down and is
 * also reached on an empty URL or a failed load; it clears the running flag, notifies and drops
 * the listeners, halts the drawable and removes the base view from its parent. Subclasses supply
 * the URL and may replace either generated view.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dallevex.keke.R;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSvgaAnim implements RequestListener<GlideSvgaDrawable>, AnimLifecycle {
    protected View baseView;
    protected ImageView svgaView;

    protected List<AnimListener> animListeners;
    /**
     * Set true in attach before loading and false at the start of stop. A second attach while
     * running is therefore a no-op, and repeated stop calls return early, so listeners get
     * onAnimationEnd at most once per run.
     */
    private boolean animating = false;

    @Override
    public boolean onResourceReady(GlideSvgaDrawable resource, Object model, Target<GlideSvgaDrawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        // bindAnimCallbacks always returns false, so Glide still sets the drawable on the target
        // itself.
        return bindAnimCallbacks(resource, model, target, dataSource, isFirstResource);
    }

    @Override
    public void attach(@Nullable ViewGroup parent) {
        if (parent == null || parent.getContext() == null) {
            return;
        }
        //判断是否正在播放，如果在播放，跳过。
        if (isAnimating()) {
            return;
        }
        //生成饰品效果视图
        baseView = generateBaseView(parent);
        svgaView = generateSvgaView(parent);
        //添加饰品效果到父布局
        parent.addView(baseView);
        //view tag 存储起这个效果
        if (baseView != null) {
            baseView.setTag(R.id.key_gift_anim, this);
        }
        //正在播放
        setAnimating(true);
        //加载svga效果
        loadSvga(parent.getContext());
    }

    /**
     * An empty URL ends the run at once through stop, which removes the view that was just added.
     * Otherwise the load targets svgaView with this object as listener, so onResourceReady or
     * onLoadFailed follows.
     */
    protected void loadSvga(Context context) {
        if (TextUtils.isEmpty(getEffectUrl())) {
            stop();
        } else {
            GlideUtils.loadSvgaWithCallbackSized(context, svgaView, getEffectUrl(), 1, this);
        }
    }

    protected ImageView generateSvgaView(ViewGroup parent) {
        // The base view defaults to this same view, so it is created once and reused.
        // MATCH_PARENT for both sides.
        if (svgaView != null) {
            return svgaView;
        }
        // It is not clickable or focusable, so the full-size overlay does not consume touches or
        // take focus from the views beneath it.
        svgaView = new ImageView(parent.getContext());
        svgaView.setClickable(false);
        svgaView.setFocusableInTouchMode(false);
        svgaView.setFocusable(false);
        ViewGroup.LayoutParams svgaLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        svgaView.setLayoutParams(svgaLp);
        return svgaView;
    }

    protected View generateBaseView(ViewGroup parent) {
        return generateSvgaView(parent);
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<GlideSvgaDrawable> target, boolean isFirstResource) {
        // A failed load tears the effect down. Returning false leaves Glide's own failure handling
        // on the target in place.
        stop();
        return false;
    }

    public boolean bindAnimCallbacks(GlideSvgaDrawable svgaDrawable, Object model, Target<GlideSvgaDrawable> target, DataSource dataSource, boolean isFirstResource) {
        if (svgaDrawable != null) {
            // Earlier callbacks are cleared first, so only this start and end pair is registered
            // on the drawable.
            svgaDrawable.clearAnimationCallbacks();
            svgaDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    super.onAnimationStart(drawable);
                    onAnimationStart2(drawable);
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    onAnimationEnd2(drawable);
                }
            });
        }
        return false;
    }

    /**
     * Does nothing when no listener was added, because addListener creates the list lazily.
     */
    protected void onAnimationStart2(Drawable drawable) {
        if (animListeners != null) {
            for (AnimListener listener : animListeners) {
                listener.onAnimationStart();
            }
        }
    }

    /**
     * The drawable finishing is what ends a normal run.
     */
    protected void onAnimationEnd2(Drawable drawable) {
        stop();
    }

    @Override
    public void stop() {
        // Returns early when not running, so a later call, such as an end callback after an
        // earlier stop, does nothing.
        if (!isAnimating()) {
            return;
        }
        setAnimating(false);
        if (animListeners != null) {
            for (AnimListener listener : animListeners) {
                listener.onAnimationEnd();
            }
            // Listeners are cleared after they are notified, so each one serves a single run.
            animListeners.clear();
        }
        // Callbacks are removed before stopping the drawable, so halting it does not call back
        // into onAnimationEnd2.
        if (svgaView != null && svgaView.getDrawable() instanceof Animatable2Compat) {
            Animatable2Compat animatable = (Animatable2Compat) svgaView.getDrawable();
            animatable.clearAnimationCallbacks();
            animatable.stop();
        }
        ViewAnimationUtils.removeFromParent(baseView);
    }

    @Override
    public void addListener(AnimListener listener) {
        // Created on first use, which is why the notify loops check for null.
        if (animListeners == null) {
            animListeners = new ArrayList<>();
        }
        animListeners.add(listener);
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    @NonNull
    public abstract String getEffectUrl();
}
