/*
 * Crops each bitmap to a circle sized to the requested output.
 */
package com.melnotia.maimai.ui.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Cuts the bitmap to a circle filling the target size (avatars).
 */
public class RoundedBitmapTransformation extends ContextBitmapTransformation {

    public RoundedBitmapTransformation(Context context) {
        super(context);
    }

    /**
     * No getId override, so every instance has the same id, and all of them are equal and share
     * cache keys.
     */
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }
}
