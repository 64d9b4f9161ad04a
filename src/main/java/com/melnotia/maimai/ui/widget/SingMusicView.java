/*
 * Draws a white note, a round head in the bottom-left corner with a stem up its right edge, and
 * once start runs it loops the view upward while fading it out. start builds one AnimatorSet on
 * first use and reuses it. startDelayed queues start through the shared startTask runnable. pause
 * drops that pending post, cancels the set and puts the view back at rest.
 */
package com.melnotia.maimai.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A music note that floats up and fades out, over and over, while a song is sung.
 */
public class SingMusicView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AnimatorSet animatorSet;
    /**
     * Kept in a field so removeCallbacks can find the same runnable that postDelayed queued.
     */
    private final Runnable startTask = this::start;

    public SingMusicView(Context context) {
        this(context, null);
    }

    public SingMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        removeCallbacks(startTask);
        if (animatorSet == null) {
            // Negative so the note rises. At density 2 it is -2 * 2 * 12 = -48 px.
            float rise = -2 * getResources().getDisplayMetrics().density * 12;
            ObjectAnimator up = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0f, rise);
            up.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator fade = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f);
            fade.setRepeatCount(ValueAnimator.INFINITE);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(up, fade);
            animatorSet.setDuration(3000);
        }
        // A second start call while the loop runs leaves it undisturbed.
        if (!animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    public void startDelayed(long delayMs) {
        removeCallbacks(startTask);
        postDelayed(startTask, delayMs);
    }

    public void pause() {
        removeCallbacks(startTask);
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        // cancel leaves translation and alpha wherever the loop stopped, so both are reset by
        // hand.
        setTranslationY(0f);
        setAlpha(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        pause();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // r is a quarter of the shorter side. In a 40 x 60 box, r = 10, the head is centred at
        // (10, 50) and the stem runs at x = 20 from y = 50 to the top.
        float r = Math.min(getWidth(), getHeight()) / 4f;
        canvas.drawCircle(r, getHeight() - r, r, paint);
        paint.setStrokeWidth(r / 3);
        canvas.drawLine(2 * r, getHeight() - r, 2 * r, 0, paint);
    }
}
