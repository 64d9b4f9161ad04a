package com.melnotia.maimai.module.gifs.widget;

/**
 * Told when a gift effect starts playing and when it has ended (finished, failed or stopped).
 */
public interface AnimListener {
    void onAnimationStart();

    void onAnimationEnd();
}
