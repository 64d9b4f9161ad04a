/*
 * Draws labelled sectors under a fixed pointer and turns them with one ValueAnimator. The rotation
 * field is the shared state: onDraw rotates the canvas by it, spinTo animates it to several full
 * turns plus angleFor's angle, and setResultIndex writes that angle at once. Each entry point, and
 * detaching, cancels the running spin first, and a cancelled spin never calls its end listener.
 * angleFor reads the label count when called, so a stop angle matches only the labels set by then.
 */
package com.melnotia.maimai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A prize wheel: one sector per label, the pointer at the top. spinTo turns it a few times and
 * stops with the sector of the given index under the pointer; setResultIndex puts it there at
 * once.
 */
public class WheelView1 extends View {
    /**
     * Full turns added before the stop angle, so each spin goes round at least five times within
     * SPIN_MS.
     */
    private static final int SPIN_TURNS = 5;
    private static final long SPIN_MS = 4000;
    private static final int[] SECTOR_COLORS = {Color.parseColor("#FFFFC107"), Color.parseColor("#FFFF7043")};

    public interface SpinEndListener {
        void onSpinEnd();
    }

    /**
     * Own copy of the labels, one sector each, clockwise from the top; null in setRares just
     * empties it.
     */
    private final List<String> rares = new ArrayList<>();
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Path pointer = new Path();
    /**
     * The wheel's turn, in degrees clockwise.
     */
    private float rotation;
    private ValueAnimator spin;

    public WheelView1(Context context) {
        this(context, null);
    }

    public WheelView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        pointerPaint.setColor(Color.RED);
    }

    public void setRares(List<String> rares) {
        this.rares.clear();
        if (rares != null) {
            this.rares.addAll(rares);
        }
        invalidate();
    }

    public void spinTo(int index, final SpinEndListener listener) {
        if (spin != null) {
            spin.cancel();
        }
        // Four labels, index 1: 1800 + 225 = 2025 degrees. Starting from rotation % 360 keeps
        // every spin near five turns, however many came before.
        float target = SPIN_TURNS * 360f + angleFor(index);
        spin = ValueAnimator.ofFloat(rotation % 360f, target);
        spin.setDuration(SPIN_MS);
        spin.setInterpolator(new DecelerateInterpolator());
        spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spin.addListener(new AnimatorListenerAdapter() {
            // One flag per spin: cancel also calls onAnimationEnd, and this keeps a cancelled spin
            // from reporting as finished.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onSpinEnd();
                }
            }
        });
        spin.start();
    }

    public void setResultIndex(int index, SpinEndListener listener) {
        if (spin != null) {
            spin.cancel();
        }
        // The listener is called before this method returns; the cancelled spin's listener stays
        // silent.
        rotation = angleFor(index);
        invalidate();
        if (listener != null) {
            listener.onSpinEnd();
        }
    }

    /**
     * The turn that brings the middle of sector index under the pointer at the top.
     */
    private float angleFor(int index) {
        // At least 1, so an empty list gives 0 instead of dividing by zero.
        int count = Math.max(rares.size(), 1);
        float sweep = 360f / count;
        // Sector index is drawn centred at -90 + (index + 0.5) * sweep; this turn moves that
        // centre to -90, the top. Four labels, index 1: 360 - 135 = 225, and 45 + 225 = 270.
        return (360f - (index + 0.5f) * sweep) % 360f;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spin != null) {
            spin.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Nothing is drawn, not even the pointer, until there is a size and at least one label.
        if (size <= 0 || rares.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / rares.size();
        textPaint.setTextSize(radius / 6f);
        canvas.save();
        // Only sectors and labels turn; restoring before the pointer keeps it fixed at the top.
        canvas.rotate(rotation, cx, cy);
        for (int i = 0; i < rares.size(); i++) {
            // sector i starts at the top (-90 degrees) and runs clockwise
            float start = -90f + i * sweep;
            sectorPaint.setColor(SECTOR_COLORS[i % SECTOR_COLORS.length]);
            canvas.drawArc(bounds, start, sweep, true, sectorPaint);
            double middle = Math.toRadians(start + sweep / 2f);
            float tx = cx + (float) (Math.cos(middle) * radius * 0.65f);
            // Labels sit at 65% of the radius on the sector's middle line; a third of the text
            // size lowers the baseline to centre the text there.
            float ty = cy + (float) (Math.sin(middle) * radius * 0.65f) + textPaint.getTextSize() / 3f;
            canvas.drawText(rares.get(i), tx, ty, textPaint);
        }
        canvas.restore();
        pointer.reset();
        // A triangle with a base radius / 5 wide on the top edge and its tip at 0.8 of the radius,
        // pointing inward.
        pointer.moveTo(cx - radius / 10f, cy - radius);
        pointer.lineTo(cx + radius / 10f, cy - radius);
        pointer.lineTo(cx, cy - radius * 0.8f);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }
}
