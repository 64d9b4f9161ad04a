/*
 * Draws a two-layer bar: a faint track across the full width, then a filled rectangle from the
 * left whose width is the stored percentage of the view width. setProgress clamps the value,
 * replaces the fill colour and requests a redraw.
 */
package com.melnotia.maimai.quran.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat bar filled from the start by a percentage, in the colour given with it. Used by the
 * section and song download buttons.
 */
public class RectProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public RectProgressView(Context context) {
        this(context, null);
    }

    public RectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#1A000000"));
        progressPaint.setColor(Color.parseColor("#44D7A3"));
    }

    /** Fills progress percent (0..100) of the bar in color. */
    public void setProgress(int color, int progress) {
        progressPaint.setColor(color);
        // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 4dp, e.g. 11px at density 2.75 after the int cast truncates.
        // resolveSize lets an exact or smaller parent height override it.
        int minHeight = (int) (4 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // The float division keeps partial pixels: at width 300 and progress 40 the fill spans 0
        // to 120.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
    }
}
