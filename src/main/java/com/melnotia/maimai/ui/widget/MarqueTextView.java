/*
 * A single-line text view that scrolls overlong text as a marquee without needing real focus.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

public class MarqueTextView extends SafeTextView {

    public MarqueTextView(Context context) {
        super(context);
        initMarquee(context, null);
    }

    public MarqueTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMarquee(context, attrs);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMarquee(context, attrs);
    }

    private void initMarquee(Context context, AttributeSet attrs){
        this.setSingleLine(true);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat indefinitely.
        this.setMarqueeRepeatLimit(-1);
        this.setHorizontallyScrolling(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing exceptions are printed and swallowed rather than propagated.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFocused() {
        // TextView runs its marquee only while focused or selected; always reporting focus keeps
        // the text scrolling even when another view holds focus.
        return true;
    }
}
