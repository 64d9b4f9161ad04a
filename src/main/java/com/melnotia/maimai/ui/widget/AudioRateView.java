package com.melnotia.maimai.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A small "now playing" sign: four bars that rise and fall out of step while start() has it
 * running, and rest at a low height after stop().
 */
public class AudioRateView extends View {

    private static final int BARS = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float phase;

    public AudioRateView(Context context) {
        this(context, null);
    }

    public AudioRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stop() {
        animator.cancel();
        phase = 0f;
        invalidate();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / BARS;
        float barWidth = slot * 0.6f;
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BARS; i++) {
            float level;
            if (animator.isRunning()) {
                // Each bar runs a quarter of a cycle behind the one before it.
                double t = 2 * Math.PI * (phase + i / (float) BARS);
                level = 0.2f + 0.8f * (float) (0.5 + 0.5 * Math.sin(t));
            } else {
                level = 0.2f;
            }
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2;
            rect.set(left, bottom - height * level, left + barWidth, bottom);
            canvas.drawRoundRect(rect, barWidth / 2, barWidth / 2, paint);
        }
    }
}
