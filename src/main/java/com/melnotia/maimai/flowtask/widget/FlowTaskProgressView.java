/*
 * Draws a pill-shaped progress bar. A translucent white track covers the whole view, then an
 * orange bar covers the progress share of the width, starting at the left edge, or at the right
 * edge in a right-to-left layout. setProgress clamps the value and redraws. The colors are fixed
 * in code, and the attributes are only passed on to View.
 */
package com.melnotia.maimai.flowtask.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded horizontal bar filled from the start edge with the progress, 0 to 100.
 */
public class FlowTaskProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One RectF serves both shapes, so onDraw allocates nothing.
     */
    private final RectF rect = new RectF();
    /**
     * Stays within 0 to 100 through setProgress and starts at 0, so a new view shows only the
     * track.
     */
    private int progress;

    public FlowTaskProgressView(Context context) {
        this(context, null);
    }

    public FlowTaskProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setColor(Color.parseColor("#FFA505"));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0 to 100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height rounds both ends fully.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Float division keeps fractions: a width of 300 at progress 37 fills 111 pixels.
        float filled = getWidth() * progress / 100f;
        // In RTL the fill is anchored to the right edge: with width 300 and 111 filled, the rect
        // spans 189 to 300.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            rect.set(getWidth() - filled, 0, getWidth(), getHeight());
        } else {
            rect.set(0, 0, filled, getHeight());
        }
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
