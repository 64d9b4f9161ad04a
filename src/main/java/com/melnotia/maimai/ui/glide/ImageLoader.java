package com.melnotia.maimai.ui.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;

/**
 * The short names some screens load images by; each one is the GlideUtils loader of that kind.
 */
public class ImageLoader {

    /**
     * A URI Glide opens for a drawable or mipmap id of this app.
     */
    public static String resourceUri(int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + AppContext.get().getPackageName() + "/" + resId;
    }

    /** Shows the image as the view's picture (an ImageView) or its background (any other view). */
    public static void load(Context context, View view, String url) {
        GlideUtils.loadView(context, view, url);
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        GlideUtils.loadImage(context, imageView, url);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int placeholderRes) {
        GlideUtils.loadImage(context, imageView, url, placeholderRes);
    }

    public static void loadCenterCropImage(Context context, ImageView imageView, String url, int placeholderRes) {
        GlideUtils.loadCenterCropImage(context, imageView, url, placeholderRes);
    }

    /** Plays an SVGA animation in the view, loops times (0: for ever). */
    public static void loadAnimation(Context context, ImageView imageView, String url, int loops,
                                     boolean clearAfterStop, boolean isDiskCache,
                                     RequestListener<GlideSvgaDrawable> callback) {
        GlideUtils.loadSvgaWithFullOptions(context, imageView, url, loops, clearAfterStop, isDiskCache, callback);
    }
}
