/*
 * Floating view that inflates its layout into itself, keeps the icon ImageView found there, and
 * lets callers swap the icon drawable by resource id.
 */
package com.melnotia.maimai.floatingview;

import android.content.Context;
import android.widget.ImageView;

import tv.master.common.R;

public class EnFloatingView extends FloatingMagnetView {

    private final ImageView iconView;

    public EnFloatingView(Context context) {
        super(context, null);
        inflate(context, R.layout.en_floating_view, this);
        iconView = (ImageView) findViewById(R.id.icon);
    }

    public void setIconImage(int resId) {
        iconView.setImageResource(resId);
    }

}
