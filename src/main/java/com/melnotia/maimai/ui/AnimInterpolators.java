package com.melnotia.maimai.ui;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Shared animation curves.
 */
public class AnimInterpolators {

    /** Speeds up, then slows into place: for moves between two rest positions. */
    public static final Interpolator DEFAULT = new AccelerateDecelerateInterpolator();

    /** Starts fast and slows into place: for things sliding in. */
    public static final Interpolator interpolator = new DecelerateInterpolator(1.5f);
}
