package com.melnotia.maimai.ui.glide.holder;

import android.graphics.drawable.AnimationDrawable;

/**
 * A typed image whose file is animated (a GIF): its frames as an AnimationDrawable, which the
 * caller starts once it is shown.
 */
public class AnimationDrawableHolder extends DrawableHolder {

    public AnimationDrawableHolder(AnimationDrawable drawable) {
        super(drawable);
    }

    @Override
    public AnimationDrawable getDrawable() {
        return (AnimationDrawable) super.getDrawable();
    }

    @Override
    public int getSize() {
        return Math.max(1, getDrawable().getNumberOfFrames()) * super.getSize();
    }
}
