/*
 * A text view that, before drawing, cuts its text to fit the first visible line and ends it with
 * an ellipsis.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EllipsizeTextView extends AppCompatTextView {
    private static final String ELLIPSIS = "...";
    private static final int ellipsisLength = 3;

    private SpannableStringBuilder ellipsisBuffer;

    private volatile boolean enableEllipsizeWorkaround = false;

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEnableEllipsizeWorkaround(boolean enableEllipsizeWorkaround) {
        this.enableEllipsizeWorkaround = enableEllipsizeWorkaround;
    }

    @Override
    public boolean hasFocus() {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();

        // Index just past the last character shown on the first line.
        int end = getLayout().getLineVisibleEnd(0);

        if (text.length() > end) {
            SpannableStringBuilder spannableStringBuilder =
                    new SpannableStringBuilder();

            // Four more characters are dropped to make room for the three-dot suffix: with 20
            // characters and a visible end of 12, the first 8 are kept, and the new text is 8 plus
            // 3, or 11 characters.
            end = Math.max(0, end - 4);

            spannableStringBuilder.append(text.subSequence(0, end))
                    .append(ELLIPSIS);
            // setText lays out and redraws again, so the check runs once more on the shortened
            // text.
            setText(spannableStringBuilder);
        }

        super.onDraw(canvas);
    }
}
