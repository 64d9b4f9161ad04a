/*
 * An HtmlTextView locked to one line that keeps scrolling its text as a marquee. It reports itself
 * as always focused so the scroll runs without real focus, and it catches exceptions thrown while
 * drawing.
 */
package com.melnotia.maimai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

public class MarqueTextView extends HtmlTextView {

    public MarqueTextView(Context context) {
        super(context);
        initMarquee(context, null);
    }

    public MarqueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMarquee(context, attrs);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMarquee(context, attrs);
    }



    private void initMarquee(Context context, AttributeSet attrs) {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 makes the marquee repeat without end.
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // A drawing exception is printed and not rethrown, so it does not escape onDraw.
            super.onDraw(canvas);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFocused() {
        // A TextView marquee runs only while the view is focused or selected, and always returning
        // true keeps it scrolling.
        return true;
    }
}
