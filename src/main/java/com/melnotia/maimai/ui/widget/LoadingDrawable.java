/*
 * A linear animator moves angle from 0 to 360 once a second, repeating forever. Each update calls
 * invalidateSelf so the host redraws. draw paints a 270-degree arc starting at that angle, sized
 * to the smaller side of the bounds. Nothing turns until start is called.
 */
package com.melnotia.maimai.ui.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc, shown while a picture loads: start() turns it, stop() halts it.
 */
public class LoadingDrawable extends Drawable implements Animatable {

    /**
     * Reported as the intrinsic width and height, so a wrap_content host sizes the spinner to 96px
     * square.
     */
    private static final int SIZE_PX = 96;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private float angle;

    public LoadingDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        // The stroke is a twelfth of the side, and the arc box is inset by a whole stroke: at 96px
        // the stroke is 8 and the arc box is 80 across, which leaves room for the round caps.
        float stroke = size / 12f;
        paint.setStrokeWidth(stroke);
        arcBounds.set(bounds.centerX() - size / 2 + stroke, bounds.centerY() - size / 2 + stroke,
                bounds.centerX() + size / 2 - stroke, bounds.centerY() + size / 2 - stroke);
        canvas.drawArc(arcBounds, angle, 270f, false, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return SIZE_PX;
    }

    @Override
    public int getIntrinsicHeight() {
        return SIZE_PX;
    }

    @Override
    public void start() {
        // Checking isStarted keeps a second start from restarting the spin at angle 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // cancel halts the spin and leaves angle where it was, so the arc stays frozen at that
        // position.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the arc is painted, so the rest of the bounds stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
