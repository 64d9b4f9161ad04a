/*
 * Adds a corner radius to ContextBitmapTransformation and puts that radius in the id, so
 * transformations with different radii get different cache keys.
 */
package com.melnotia.maimai.ui.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Rounds the bitmap's corners by a radius in pixels; a radius of 0 or less leaves them square.
 */
public class CornerRadiusTransformation extends ContextBitmapTransformation {

    private final int radius;

    /**
     * radius is in pixels, not dp.
     */
    public CornerRadiusTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A radius of zero or less skips the pool and returns the same bitmap.
        if (radius <= 0) {
            return toTransform;
        }
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    protected String getId() {
        // For example, a radius of 8 gives the class name followed by "-8"; equals and the disk
        // cache key both use this id.
        return super.getId() + "-" + radius;
    }
}
