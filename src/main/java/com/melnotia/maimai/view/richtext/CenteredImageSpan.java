/*
 * An ImageSpan whose draw places the drawable so its vertical middle lines up with the middle of
 * the text's ascent-to-descent range. Every constructor passes straight through to ImageSpan.
 */
package com.melnotia.maimai.view.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

/**
 * 一个扩展 {@link ImageSpan}, 使其纵向居中。
 *
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Bitmap b) {
        super(b);
    }

    public CenteredImageSpan(Bitmap b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public CenteredImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public CenteredImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    public CenteredImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public CenteredImageSpan(Drawable d, String source) {
        super(d, source);
    }

    public CenteredImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public CenteredImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public CenteredImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public CenteredImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        // 计算paint 的 FontMetricsInt
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // ascent is negative, so this is the midpoint of the glyph box: with baseline y at 100,
        // ascent -40 and descent 10, centerY is (110 + 60) / 2 = 85.
        int centerY = (y + fm.descent + y + fm.ascent) / 2;
        // Uses bounds.bottom as the height, which assumes the bounds start at 0; a drawable 30
        // high gets transY 70 and spans 70 to 100.
        int transY = centerY - b.getBounds().bottom / 2;

        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
