package com.melnotia.maimai.animation;

import android.widget.ImageView;

/**
 * Told about a prize wheel (view.WheelSurfView): its centre "go" image was tapped, and the wheel
 * stopped turning.
 */
public interface AnimationCallback {

    /**
     * The centre image was tapped; the caller usually asks for a prize and then calls rotateTo.
     */
    void onImageLoaded(ImageView goImg);

    /**
     * The wheel stopped with sector position under the pointer at the top.
     *
     * @param label that sector's label, or null when it has none
     */
    void onRotateEnd(int position, String label);
}
