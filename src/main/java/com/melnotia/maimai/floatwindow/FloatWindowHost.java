/*
 * Contract for whatever actually hosts a floating view: it takes lifecycle calls forwarded from an
 * activity and moves the view to absolute positions.
 */
package com.melnotia.maimai.floatwindow;

import android.app.Activity;

public interface FloatWindowHost {
    void onResume(Activity activity);

    void onPause(Activity activity);

    void moveTo(float x, float y);

    int getBottomMargin();

    float getX();

    float getY();
}
