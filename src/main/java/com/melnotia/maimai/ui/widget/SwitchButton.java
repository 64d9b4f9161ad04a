/*
 * Draws the switch itself instead of a button drawable: the track colour is blended from grey to
 * green by thumbPosition, and the white thumb is placed along the track by the same value.
 * setChecked keeps thumbPosition in step with the checked state, either sliding it with a
 * ValueAnimator or setting it at once. The immediate flag and the remembered listener let the two
 * setCheckedImmediately variants change how one setChecked call behaves, and both put them back
 * before returning.
 */
package com.melnotia.maimai.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track (grey when off, green when on) with a white thumb. A click
 * flips it and tells the OnCheckedChangeListener; setChecked slides the thumb, setCheckedImmediately
 * puts it in place at once.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_OFF = Color.parseColor("#FFDDDDDD");
    private static final int COLOR_ON = Color.parseColor("#FF4CD964");
    private static final long SLIDE_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /** 0 = thumb at the off end, 1 = at the on end. */
    private float thumbPosition;
    /**
     * Only one slide runs at a time. setChecked cancels the old one and starts from the current
     * thumbPosition, so a quick second toggle reverses from mid-track.
     */
    private ValueAnimator slide;
    /**
     * True only during setCheckedImmediately's call to setChecked.
     */
    private boolean immediate;
    /**
     * Copy of the listener handed to super, so setCheckedImmediatelyNoEvent can reattach it after
     * clearing it.
     */
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setButtonDrawable(null);
        thumbPosition = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        // Read before super.setChecked, which updates isChecked.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // super's constructor calls this before the fields exist.
        if (paint == null) {
            return;
        }
        float target = checked ? 1f : 0f;
        if (slide != null) {
            slide.cancel();
        }
        // The thumb jumps instead of sliding when asked to, when the state is unchanged, or when
        // the view is not in a window.
        if (immediate || !changed || !isAttachedToWindow()) {
            thumbPosition = target;
            invalidate();
            return;
        }
        slide = ValueAnimator.ofFloat(thumbPosition, target);
        slide.setDuration(SLIDE_DURATION);
        slide.addUpdateListener(animation -> {
            thumbPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        slide.start();
    }

    public void setCheckedImmediately(boolean checked) {
        immediate = true;
        setChecked(checked);
        immediate = false;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Like setCheckedImmediately, without telling the OnCheckedChangeListener. */
    public void setCheckedImmediatelyNoEvent(Boolean checked) {
        // Clearing only super's listener lets the state change without a callback, while the field
        // keeps the listener to restore.
        super.setOnCheckedChangeListener(null);
        setCheckedImmediately(checked);
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The wanted size is 51 by 31 dp plus padding. resolveSize lets an exact or smaller limit
        // from the parent win.
        int width = resolveSize((int) (51 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (31 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float height = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), 31 * density);
        // The width follows a 51:31 ratio to the height. With 62 px of height, the track is 102 px
        // wide.
        float width = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), height * 51 / 31);
        if (width <= 0 || height <= 0) {
            return;
        }
        // The switch sits at the end of its box, centred vertically.
        float left = getWidth() - getPaddingRight() - width;
        float top = (getHeight() - height) / 2;
        float radius = height / 2;
        rect.set(left, top, left + width, top + height);
        paint.setColor(blend(COLOR_OFF, COLOR_ON, thumbPosition));
        // Disabled switches draw at half opacity. setAlpha comes after setColor because setColor
        // replaces the alpha as well.
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float inset = 2 * density;
        float thumbRadius = radius - inset;
        // The thumb centre travels from radius to width - radius. At thumbPosition 0.5 on a 102 x
        // 62 track, it sits at left + 31 + 40 * 0.5 = left + 51.
        float cx = left + radius + (width - 2 * radius) * thumbPosition;
        paint.setColor(Color.WHITE);
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }

    private static int blend(int from, int to, float fraction) {
        // Each channel is mixed in a straight line. Halfway, red goes from 221 to 76 as 221 + (76
        // - 221) * 0.5 = 148.5, which is cast to 148.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
