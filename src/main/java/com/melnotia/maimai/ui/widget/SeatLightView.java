/*
 * Shows a seat's light effect from a SeatLightWave, either as an expanding wave or as an icon
 * animation. setSeatLightWave records the new wave and keeps the one before it. updateWave
 * compares the two to decide whether to restart animations or reload the icon, shows the matching
 * child view, and schedules stopWave for 710 ms later. An icon is either a built-in animated
 * drawable, a GIF loaded through GifLoader, or an SVGA loaded through Glide. Late GIF and SVGA
 * results are dropped once stopWave has run or the wave has changed.
 */
package com.melnotia.maimai.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.glide.holder.AnimationDrawableHolder;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;
import com.melnotia.maimai.utils.GifLoader;

import tv.master.common.R;

public class SeatLightView extends FrameLayout {
    private WaveView waveView;
    private ImageView iconView;
    private float initRadius;
    private float waveStroke;
    private SeatLightWave previousWave, currentWave;
    private boolean running = false;

    /**
     * Posted by updateWave, and removed and re-posted on every update, so the effect ends 710 ms
     * after the last update.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            stopWave();
        }
    };

    public SeatLightView(@NonNull Context context) {
        super(context);
        initStroke(context);
    }

    public SeatLightView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStroke(context);
    }

    public SeatLightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStroke(context);
    }

    @TargetApi(21)
    public SeatLightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStroke(context);
    }


    private void initStroke(Context context) {
        // Sets a default stroke of 1.8 dp in pixels; setWaveStroke can override it later.
        waveStroke = ResourceUtils.dpToPx(context, 1.8f);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are created only here, after XML inflation. An instance built in code keeps
        // them null, and updateWave then returns at once. The icon is added second so it draws
        // above the wave.
        waveView = new WaveView(getContext());
        waveView.setStroke(waveStroke);
        addView(waveView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iconView = new SafeImageView(getContext());
        addView(iconView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setInitRadius(float initRadius) {
        this.initRadius = initRadius;
    }


    public void setWaveStroke(float waveStroke) {
        this.waveStroke = waveStroke;
        if (waveView != null) {
            waveView.setStroke(waveStroke);
        }
    }

    /**
     * The displaced wave becomes previousWave, which updateWave compares against.
     */
    public void setSeatLightWave(SeatLightWave seatWave) {
        previousWave = currentWave;
        currentWave = seatWave;
    }

    public void updateWave() {
        if (waveView == null || iconView == null) {
            return;
        }
        running = true;
        boolean isDifferentType = false;
        // isDifferentType is true when exactly one of the two waves is null or they are not equal;
        // two nulls or two equal waves count as the same. Example: a null previous wave and a
        // type-3 current wave give true.
        if (previousWave != null || currentWave != null) {
            if (currentWave != null && previousWave != null && currentWave.equals(previousWave)) {
                isDifferentType = false;
            } else {
                isDifferentType = true;
            }
        }
        // After this, an updateWave call with no new setSeatLightWave sees the same wave and keeps
        // running animations instead of restarting them.
        previousWave = currentWave;

        // type 2: bell icon, 3: gif, 4: svga, otherwise a colored wave
        if (currentWave != null &&
                ((currentWave.type == 2 && TextUtils.equals("104", currentWave.getValue()))
                        || (currentWave.type == 3 && !TextUtils.isEmpty(currentWave.getValue()))
                        || (currentWave.type == 4 && !TextUtils.isEmpty(currentWave.getValue())))) {
            waveView.stop();
            waveView.setVisibility(GONE);
            iconView.setVisibility(VISIBLE);
            // On a change, the old animation is stopped before its replacement loads; otherwise a
            // stopped animation is resumed.
            if (iconView.getDrawable() instanceof Animatable) {
                Animatable animatable = (Animatable) iconView.getDrawable();
                if (isDifferentType) {
                    animatable.stop();
                } else {
                    if (!animatable.isRunning()) {
                        animatable.start();
                    }
                }
            }
            // Reloads when nothing is shown or the wave changed. The image is cleared first, so
            // the old icon does not linger while a load is pending.
            if (iconView.getDrawable() == null || isDifferentType) {
                iconView.setImageDrawable(null);
                // Captured so the asynchronous callbacks can tell whether currentWave has moved on
                // since the request.
                final SeatLightWave loadWave = currentWave;
                if (currentWave.type == 2) {
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.anim_seatlight_bell);
                    iconView.setImageDrawable(drawable);
                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).start();
                    }
                } else if (currentWave.type == 3) {
                    GifLoader.load(getContext(), currentWave.getValue(), new CustomTarget<AnimationDrawableHolder>() {
                        @Override
                        public void onResourceReady(AnimationDrawableHolder holder, Transition<? super AnimationDrawableHolder> transition) {
                            // A GIF arriving after stopWave or a wave change, or with no drawable, is ignored.
                            if (holder.getDrawable() != null && running && iconView != null && loadWave.equals(currentWave)) {
                                iconView.setImageDrawable(holder.getDrawable());
                                holder.getDrawable().start();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable errorDrawable) {
                            if (iconView != null) {
                                iconView.setImageDrawable(errorDrawable);
                            }
                        }
                    });


                } else if (currentWave.type == 4) {
                    // Glide loads straight into iconView, and the listener below decides whether
                    // the result is applied. Returning false on failure keeps Glide's default
                    // error handling.
                    GlideUtils.loadSvgaWithCallbackSized(getContext(), iconView, currentWave.getValue(), Integer.MAX_VALUE - 1, new RequestListener<GlideSvgaDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GlideSvgaDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideSvgaDrawable resource, Object model, Target<GlideSvgaDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning true tells Glide the result was handled, so an SVGA
                            // arriving after stopWave or a wave change is never put into the view.
                            return !running || !loadWave.equals(currentWave);
                        }
                    });
                }
            }

        } else {
            waveView.setVisibility(VISIBLE);
            if (iconView.getDrawable() instanceof Animatable) {
                Animatable animatable = (Animatable) iconView.getDrawable();
                animatable.stop();
            }
            iconView.setVisibility(GONE);

            // Radius, interpolator and colour are re-applied on each update. The wave restarts
            // only when the wave changed or it is not already running.
            waveView.setInitialRadius(initRadius);
            waveView.setInterpolator(new AccelerateDecelerateInterpolator());
            waveView.setColor(getSeatWaveColor());
            if (isDifferentType || !waveView.isRunning()) {
                waveView.start();
            }
        }

        removeCallbacks(updateRunnable);
        // Example: updates at 0 ms and 500 ms leave a single pending stop, at 1210 ms.
        postDelayed(updateRunnable, 710);

    }

    private int getSeatWaveColor() {
        // White unless a type-1 wave carries a colour string. A value that Color.parseColor
        // rejects, such as "abc", is printed and white is kept.
        int color = Color.parseColor("#ffffff");
        try {
            if (currentWave != null && currentWave.type == 1) {
                color = Color.parseColor(currentWave.getValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            return color;
        }
        return color;
    }

    /**
     * Clearing running makes any GIF or SVGA result still in flight be dropped. Both children are
     * hidden, and a later updateWave shows the right one again.
     */
    public void stopWave() {
        running = false;
        if (waveView != null) {
            waveView.stop();
            waveView.setVisibility(GONE);
        }
        if (iconView != null) {
            if (iconView.getDrawable() instanceof Animatable) {
                Animatable animatable = (Animatable) iconView.getDrawable();
                animatable.stop();
            }
            iconView.setVisibility(GONE);
        }
    }
}
