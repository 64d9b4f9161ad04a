/*
 * An image view that stops drawing and image-setting failures from propagating. Any Throwable in
 * onDraw is logged and the frame is skipped, and an OutOfMemoryError while setting an image clears
 * both the background and the image.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.melnotia.log.Logger;

public class SafeImageView extends AppCompatImageView {
    public SafeImageView(Context context) {
        super(context);
    }

    public SafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Catching Throwable means a failed draw leaves this frame blank rather than ending the
        // app; the error is logged at debug level only.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            Logger.debug(e, "==SafeImageView.onDraw==");
        }
    }

    @Override
    public void setImageResource(int resId) {
        try {
            super.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            // catch OOM and clear view resources.
            e.printStackTrace();
            // Dropping the background and drawable releases their references, and the view ends up
            // empty.
            setBackground(null);
            setImageDrawable(null);

        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        try {
            super.setImageDrawable(drawable);
        } catch (OutOfMemoryError e) {
            // catch OOM and clear view resources.
            e.printStackTrace();
            setBackground(null);
            // Calls this same override with null, which leaves the view without an image.
            setImageDrawable(null);

        }
    }
}
