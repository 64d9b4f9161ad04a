package com.melnotia.maimai.ui.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.melnotia.maimai.ui.glide.holder.AnimationDrawableHolder;
import com.melnotia.maimai.ui.glide.holder.DrawableHolder;
import com.melnotia.maimai.ui.glide.holder.DrawableHolderDecoder;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDecoder;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;

import java.io.InputStream;

/**
 * The app's Glide setup, found by Glide through the manifest (meta-data value "GlideModule"): the
 * URL loader of GlideRegistryModule, and the decoders behind as(GlideSvgaDrawable.class),
 * as(DrawableHolder.class) and as(AnimationDrawableHolder.class); its disk cache is the one
 * GlideUtils.getCachedFile reads.
 */
public class GlideManifestModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder.setDiskCache(GlideUtils::getDiskCache);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        new GlideRegistryModule().registerComponents(context, glide, registry);
        registry.append(InputStream.class, GlideSvgaDrawable.class, new GlideSvgaDecoder());
        registry.append(InputStream.class, AnimationDrawableHolder.class,
                new DrawableHolderDecoder<>(AnimationDrawableHolder.class, context.getResources(),
                        glide.getBitmapPool(), glide.getArrayPool()));
        registry.append(InputStream.class, DrawableHolder.class,
                new DrawableHolderDecoder<>(DrawableHolder.class, context.getResources(),
                        glide.getBitmapPool(), glide.getArrayPool()));
    }
}
