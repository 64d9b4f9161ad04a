/*
 * Puts each drawable that Glide delivers, fails with or clears to onto a view through the shared
 * static show method, which DrawableHolderViewTarget also calls.
 */
package com.melnotia.maimai.ui.glide.target;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows a loaded drawable on any view: as the picture of an ImageView, as the background of any
 * other view. An animated drawable is started.
 */
public class ViewDrawableTarget extends CustomViewTarget<View, Drawable> {

    public ViewDrawableTarget(@NonNull View view) {
        super(view);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        show(view, resource);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // With no error drawable, the view keeps what it shows now.
        if (errorDrawable != null) {
            show(view, errorDrawable);
        }
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
        // A null placeholder empties the ImageView or removes the background.
        show(view, placeholder);
    }

    /**
     * Package-private so DrawableHolderViewTarget shows its drawables the same way.
     */
    static void show(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            // Any view that is not an ImageView, such as a layout, takes the drawable as its
            // background, stretched to the view's size.
            view.setBackground(drawable);
        }
        // The drawable is started only after it is set on the view; a null drawable is not
        // Animatable and is skipped.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
