/*
 * Callback interface for danmu events: an avatar image ready, an animation frame, and a report
 * with its source and data.
 */
package com.melnotia.maimai.baijia.listener;

import android.animation.ValueAnimator;
import android.widget.ImageView;

public interface DanmuListener {
    void onAvatarReady(ImageView imageView);

    void onAnimationUpdate(ValueAnimator animation);

    void onReport(int from, String danmuData);
}
