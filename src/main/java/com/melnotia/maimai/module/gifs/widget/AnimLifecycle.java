package com.melnotia.maimai.module.gifs.widget;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * A gift effect that is attached to a container, plays, and removes itself when stopped.
 */
public interface AnimLifecycle {
    void attach(@Nullable ViewGroup parent);

    void stop();

    void addListener(AnimListener listener);

    boolean isAnimating();

    void setAnimating(boolean animating);
}
