package com.melnotia.maimai.ui.glide.listener;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melnotia.log.Logger;

/**
 * Puts a GIF loaded without a view target (GlideUtils.loadGif with readyListener) into its
 * ImageView once it is ready, on the view's thread, and starts it.
 */
public class GifReadyListener implements RequestListener<GifDrawable> {

    private final ImageView imageView;

    public GifReadyListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        Logger.warn(e, "gif load fail: " + model);
        return false;
    }

    @Override
    public boolean onResourceReady(final GifDrawable resource, Object model, Target<GifDrawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageDrawable(resource);
                resource.start();
            }
        });
        return false;
    }
}
