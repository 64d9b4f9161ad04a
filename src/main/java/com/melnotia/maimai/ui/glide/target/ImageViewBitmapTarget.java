package com.melnotia.maimai.ui.glide.target;

import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows a loaded bitmap in an ImageView, with the request's placeholder and error pictures while it
 * loads or when it fails.
 */
public class ImageViewBitmapTarget extends BitmapImageViewTarget {

    public ImageViewBitmapTarget(ImageView view) {
        super(view);
    }

}
