/*
 * Shows a DrawableHolder on any view by handing its drawable to ViewDrawableTarget.show, so the
 * same rules apply: an ImageView gets it as its picture, any other view as its background, and an
 * Animatable drawable is started.
 */
package com.melnotia.maimai.ui.glide.target;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnotia.maimai.ui.glide.holder.DrawableHolder;

/**
 * Shows a typed image (DrawableHolder) on any view, like ViewDrawableTarget: an animated one plays.
 */
public class DrawableHolderViewTarget extends CustomViewTarget<View, DrawableHolder> {

    public DrawableHolderViewTarget(@NonNull View view) {
        super(view);
    }

    @Override
    public void onResourceReady(@NonNull DrawableHolder resource, @Nullable Transition<? super DrawableHolder> transition) {
        // Only the wrapped drawable is shown; the holder itself is not kept by this target.
        ViewDrawableTarget.show(view, resource.getDrawable());
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // A request with no error drawable leaves whatever the view already shows.
        if (errorDrawable != null) {
            ViewDrawableTarget.show(view, errorDrawable);
        }
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
        // The placeholder may be null, which clears the picture or background.
        ViewDrawableTarget.show(view, placeholder);
    }
}
