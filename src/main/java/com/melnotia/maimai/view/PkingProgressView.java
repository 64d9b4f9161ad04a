package com.melnotia.maimai.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The PK score bar. It shows the right (bravo) camp's colour across its width; the PK dialogs
 * size the left camp's count view over it to the left camp's share and place the spark at the
 * split, both from this view's measured width.
 */
public class PkingProgressView extends FrameLayout {
    private static final int RIGHT_CAMP_COLOR = Color.parseColor("#FF3D7BFF");

    public PkingProgressView(Context context) {
        this(context, null);
    }

    public PkingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            setBackgroundColor(RIGHT_CAMP_COLOR);
        }
    }
}
