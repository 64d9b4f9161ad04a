/*
 * Draws a determinate bar itself rather than through the framework drawable. onMeasure asks for a
 * 4dp track plus padding. onDraw paints the whole track in the unreached colour, then paints the
 * reached part over it, sized by getProgress()/getMax(). setReachedColor redraws with the new
 * overlay colour.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A flat horizontal progress bar with round ends: the reached part in the reached colour over
 * the unreached part.
 */
public class BGAProgressBar extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int reachedColor = Color.parseColor("#6D87FF");
    private int unreachedColor = Color.parseColor("#33000000");

    public BGAProgressBar(Context context) {
        this(context, null);
    }

    public BGAProgressBar(Context context, AttributeSet attrs) {
        // The framework horizontal style is passed as the default attribute so the bar starts
        // determinate; onDraw never calls super, so that style's own drawable is not painted.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public BGAProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
    }

    public void setReachedColor(int reachedColor) {
        this.reachedColor = reachedColor;
        invalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 3 this asks for 12px plus top and bottom padding; resolveSize still lets an
        // exact height from the layout win.
        int height = (int) (4 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        // Using half the height as the corner radius makes both ends fully round.
        float radius = (bottom - top) / 2;
        rect.set(left, top, right, bottom);
        paint.setColor(unreachedColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        int max = getMax();
        // A max of zero or less shows nothing reached instead of dividing by zero, and the
        // fraction is clamped to 0..1. Example: a track from 0 to 200 with progress 30 of 100
        // gives fraction 0.3 and end 60, so LTR fills 0..60 and RTL fills 140..200.
        float fraction = max > 0 ? Math.max(0f, Math.min(1f, getProgress() / (float) max)) : 0f;
        if (fraction > 0) {
            float end = left + (right - left) * fraction;
            // RTL layouts fill from the right.
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                rect.set(right - (end - left), top, right, bottom);
            } else {
                rect.set(left, top, end, bottom);
            }
            paint.setColor(reachedColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
