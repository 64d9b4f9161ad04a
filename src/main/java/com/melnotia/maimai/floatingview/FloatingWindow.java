/*
 * Contract for one floating view hosted in an activity's content frame: create, attach, detach,
 * configure and remove it. Each mutator returns FloatingWindowImpl so calls can be chained.
 */
package com.melnotia.maimai.floatingview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface FloatingWindow {

    public FloatingWindowImpl show();

    public FloatingWindowImpl setParams(ViewGroup.LayoutParams params);

    public FloatingWindowImpl setListener(FloatingMagnetListener magnetViewListener);

    public FloatingWindowImpl attachTo(Activity activity);

    public FloatingWindowImpl attachTo(FrameLayout contentFrame);

    public FloatingWindowImpl detachFrom(Activity activity);

    public FloatingWindowImpl detachFrom(FrameLayout contentFrame);

    public FloatingWindowImpl remove();

    public FloatingMagnetView getMagnetView();
}
