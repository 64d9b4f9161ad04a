package com.melnotia.maimai.ui.glide.holder;

import android.graphics.drawable.Drawable;

/**
 * What Glide hands back for a typed image (GlideUtils.loadTypedImage...): the drawable to show,
 * a still picture or, for an animated file, one that plays (see AnimationDrawableHolder).
 */
public class DrawableHolder {

    private final Drawable drawable;

    public DrawableHolder(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Bytes kept in memory, for Glide's memory cache.
     */
    public int getSize() {
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }
}
