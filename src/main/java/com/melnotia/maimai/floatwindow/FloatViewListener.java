/*
 * Callbacks through which a FloatingView reports to its owner that it was shown or tapped.
 */
package com.melnotia.maimai.floatwindow;

public interface FloatViewListener {
    void onShown(FloatingView floatingView);

    void onClicked(FloatingView floatingView);
}
