package com.melnotia.maimai.ui.glide.svga;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * Glide's hold on a decoded SVGA drawable. Releasing it stops the animation.
 */
public class GlideSvgaResource implements Resource<GlideSvgaDrawable> {

    private final GlideSvgaDrawable drawable;

    public GlideSvgaResource(GlideSvgaDrawable drawable) {
        this.drawable = drawable;
    }

    @NonNull
    @Override
    public Class<GlideSvgaDrawable> getResourceClass() {
        return GlideSvgaDrawable.class;
    }

    @NonNull
    @Override
    public GlideSvgaDrawable get() {
        return drawable;
    }

    /**
     * A rough size for the memory cache: a kilobyte for each frame of the movie.
     */
    @Override
    public int getSize() {
        return Math.max(1, drawable.getVideoItem().frames) * 1024;
    }

    @Override
    public void recycle() {
        drawable.stop();
    }
}
