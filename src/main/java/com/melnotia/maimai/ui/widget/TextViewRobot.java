/*
 * Applies a font from the assets folder to a text view. The font is loaded lazily on first
 * construction and kept in a static field that every instance of this class shares.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

public class TextViewRobot extends SafeTextView {

    /**
     * Belongs to this class alone, and stays null until the first instance is built.
     */
    private static Typeface typeface;

    public TextViewRobot(Context context) {
        super(context);
        applyTypeface();
    }

    public TextViewRobot(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public TextViewRobot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    private void applyTypeface() {
        if (typeface == null) {
            typeface = loadTypeface(getContext());
        }
        setTypeface(typeface);

    }

    /**
     * Creates a new Typeface on each call, so callers outside the constructors get no caching.
     */
    public static Typeface loadTypeface(@NonNull Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Medium.ttf");
    }
}
