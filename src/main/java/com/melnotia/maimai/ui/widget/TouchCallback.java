package com.melnotia.maimai.ui.widget;

/**
 * Told by TouchFrameLayout where a touch goes down and comes up, in the layout's coordinates.
 */
public interface TouchCallback {

    void onTouchDown(float x, float y);

    void onTouchUp(float x, float y);
}
