/*
 * Static helpers that start Glide image requests and build the local URIs those requests load.
 * Most loaders share one guard sequence: return when the context or target is missing, when not on
 * the main thread, or when isContextDestroyed finds the owning activity finishing or destroyed.
 * They then build a request with Glide.with and hand the result to a view, a custom target, a
 * listener or only the cache. The SVGA and typed-image families funnel their many overloads into
 * loadSvgaWithFullOptions and loadTypedImageWithSizes, which pass per-request values to the
 * decoders as Glide options. Cache helpers share one lazily built internal disk cache for lookups,
 * and downloadFile blocks on a worker thread before posting its result to the UI thread.
 */
package com.melnotia.maimai.ui.glide;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.util.Util;
import com.melnotia.log.Logger;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.ui.glide.holder.DrawableHolder;
import com.melnotia.maimai.ui.glide.listener.GifReadyListener;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;
import com.melnotia.maimai.ui.glide.target.DrawableHolderViewTarget;
import com.melnotia.maimai.ui.glide.target.ImageViewBitmapTarget;
import com.melnotia.maimai.ui.glide.target.ViewDrawableTarget;
import com.melnotia.maimai.ui.glide.transform.ContextBitmapTransformation;
import com.melnotia.maimai.ui.glide.transform.CornerRadiusTransformation;
import com.melnotia.maimai.ui.glide.transform.RoundedBitmapTransformation;
import com.melnotia.maimai.utils.ThreadUtils2;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Every member is static; the only state is diskCache, built once by getDiskCache and kept for the
 * life of the process.
 */
public class GlideUtils {

    public static boolean isNetworkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http") || url.startsWith("https");
    }

    public static String getDrawableUri(int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + AppContext.get().getPackageName() + "/drawable/" + resId;
    }

    public static String getMipmapUri(int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + AppContext.get().getPackageName() + "/mipmap/" + resId;
    }

    public static String getRawUri(int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + AppContext.get().getPackageName() + "/raw/" + resId;
    }

    public static String getAssetUri(String path) {

        if (TextUtils.isEmpty(path)) {
            return "";
        }

        if (path.startsWith("file:///android_asset")) {
            return path;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("file:///android_asset");

        if (!path.startsWith(File.separator)) {
            builder.append(File.separator);
        }

        builder.append(path);
        return builder.toString();
    }

    /**
     * Returns silently on a null context or view, an empty URL, when Util.isOnMainThread() is false, or when
     * the context's activity is finishing or destroyed.
     */
    public static void loadView(Context context, View view, String imgUrl) {

        if (context == null || null == view
                || TextUtils.isEmpty(imgUrl)
                || !Util.isOnMainThread()) {
            return;
        }

        if (isContextDestroyed(context)) {
            return;
        }

        try {

            // Resource and asset URIs are read from the APK, so they bypass the disk cache (NONE);
            // any other URL keeps its original downloaded bytes on disk (DATA) for later loads.
            boolean isLocal = imgUrl.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE + "://")
                    || imgUrl.startsWith("file:///android_asset");

            Glide.with(context)
                    .load(imgUrl)
                    .diskCacheStrategy(isLocal ? DiskCacheStrategy.NONE : DiskCacheStrategy.DATA)
                    .into(new ViewDrawableTarget(view));
        } catch (Throwable e) {
            // Any failure while building or starting the request is only logged; the caller gets
            // no signal, and the view keeps what it showed before.
            Logger.warn(e, "Glide load fail");
        }
    }

    /**
     * Decodes url as an animated GIF. With readyListener true the request is submitted without a
     * view target, so the GifDrawable reaches only the GifReadyListener built around imageView;
     * with false Glide sets it on imageView directly.
     */
    public static void loadGif(ImageView imageView, String url, boolean readyListener) {
        if (imageView != null && isContextDestroyed(imageView.getContext())) {
            return;
        }
        try {
            RequestBuilder<GifDrawable> builder = Glide.with(imageView.getContext())
                    .asGif()
                    .load(url);
            if (readyListener) {
                builder.addListener(new GifReadyListener(imageView))
                        .submit();
            } else {
                builder.into(imageView);
            }
        } catch (Throwable e) {
            Logger.warn(e, "Glide load fail");
        }
    }

    /**
     * Loads imgUrl as a Bitmap into an ImageViewBitmapTarget wrapping imageView, with
     * readyListener told of success or failure. Off the main thread, or when the context's
     * activity is finishing or destroyed, nothing is started and nothing is logged.
     */
    public static void loadBitmapIntoView(Context context,
                                          ImageView imageView,
                                          String imgUrl,
                                          final RequestListener<Bitmap> readyListener) {
        if (context == null) {
            return;
        }
        if (Util.isOnMainThread()) {
            if (isContextDestroyed(context)) {
                return;
            }
            try {
                Glide.with(context)
                        .asBitmap()
                        .load(imgUrl)
                        .addListener(readyListener)
                        .into(new ImageViewBitmapTarget(imageView));
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    public static void loadBitmap(Context context,
                                  String imgUrl,
                                  final RequestListener<Bitmap> readyListener) {
        loadBitmapWithOption(context, imgUrl, false, readyListener);
    }

    /**
     * Warms Glide's caches with a Bitmap for imgUrl without any view: preload() asks for the
     * original size, and the result reaches the caller only through readyListener. With circleCrop
     * true the bitmap is cropped to a circle, and since the transformation is part of Glide's
     * cache keys, plain and circular loads of one URL are cached apart.
     */
    public static void loadBitmapWithOption(Context context,
                                            String imgUrl,
                                            boolean circleCrop,
                                            final RequestListener<Bitmap> readyListener) {
        if (context == null) {
            return;
        }
        if (Util.isOnMainThread()) {
            if (isContextDestroyed(context)) {
                return;
            }
            try {
                RequestBuilder<Bitmap> builder = Glide.with(context)
                        .asBitmap()
                        .load(imgUrl);
                if (circleCrop) {
                    builder = builder.apply(RequestOptions.bitmapTransform(new CircleCrop()));
                }
                builder.addListener(readyListener)
                        .preload();
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    /**
     * Like loadBitmapWithOption without cropping, but decodes to a Drawable, so an animated source
     * such as a GIF comes back as an animated drawable; the result is reachable only through
     * readyListener.
     */
    public static void loadDrawable(Context context,
                                    String imgUrl,
                                    final RequestListener<Drawable> readyListener) {
        if (context == null) {
            return;
        }
        if (Util.isOnMainThread()) {
            if (isContextDestroyed(context)) {
                return;
            }
            try {
                Glide.with(context)
                        .asDrawable()
                        .load(imgUrl)
                        .addListener(readyListener)
                        .preload();
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    /**
     * Passes 0 as centerRes, which Glide treats as no placeholder and no error image.
     */
    public static void loadImage(Fragment fragment, ImageView imageView, String imgUrl) {
        loadImage(fragment, imageView, imgUrl, 0);
    }

    /**
     * There is no four-parameter Activity form, so this resolves to the Context version, whose
     * isContextDestroyed check covers the activity.
     */
    public static void loadImage(Activity activity, ImageView imageView, String imgUrl) {
        loadImage(activity, imageView, imgUrl, 0);
    }

    public static void loadImage(Context context, ImageView imageView, String imgUrl) {
        loadImage(context, imageView, imgUrl, 0);
    }

    public static void loadImage(Context context,
                                 ImageView imageView,
                                 String imgUrl,
                                 int centerRes) {
        loadImage(context, imageView, imgUrl, centerRes, null);
    }

    /**
     * Glide.with(context) ties the request to the lifecycle of the activity behind context, so it
     * is paused and cleared with that activity, and into(imageView) cancels any earlier request
     * still running on the same view. centerRes shows while loading and again if the load fails.
     */
    public static void loadImage(Context context,
                                 ImageView imageView,
                                 String imgUrl,
                                 int centerRes,
                                 final RequestListener<Drawable> readyListener) {
        if (context == null || imageView == null) {
            return;
        }
        if (Util.isOnMainThread()) {
            if (isContextDestroyed(context)) {
                return;
            }
            try {
                Glide.with(context)
                        .load(imgUrl)
                        .placeholder(centerRes)
                        .error(centerRes)
                        .addListener(readyListener)
                        .into(imageView);
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    /**
     * Guards on fragment.isDetached() instead of isContextDestroyed, and Glide.with(fragment)
     * binds the request to the fragment's lifecycle rather than to its activity's.
     */
    public static void loadImage(Fragment fragment,
                                 ImageView imageView,
                                 String imgUrl,
                                 int centerRes) {
        if (fragment == null) {
            return;
        }

        if (Util.isOnMainThread()) {
            if (fragment.isDetached()) {
                return;
            }
            try {
                Glide.with(fragment)
                        .load(imgUrl)
                        .placeholder(centerRes)
                        .error(centerRes)
                        .into(imageView);
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    /**
     * Loads imgUrl as an SVGA animation with loop count 0 and clearAfterStop true. This and the
     * next two helpers pass isDiskCache false, so imgUrl is used as given, not rewritten by
     * getAssetUri, and no disk strategy is set on the request.
     */
    public static void loadImageWithFade(Context context,
                                         ImageView imageView,
                                         String imgUrl) {
        loadSvgaWithFullOptions(context, imageView, imgUrl, 0, true, false, null);
    }

    public static void loadImageWithFadeSized(Context context,
                                              ImageView imageView,
                                              String imgUrl,
                                              int loopCount) {
        loadSvgaWithFullOptions(context, imageView, imgUrl, loopCount, true, false, null);
    }

    public static void loadImageWithFadeFlag(Context context,
                                             ImageView imageView,
                                             String imgUrl,
                                             final int loopCount,
                                             final boolean clearAfterStop) {
        loadSvgaWithFullOptions(context, imageView, imgUrl, loopCount, clearAfterStop, false, null);
    }

    /**
     * Same as loadImageWithFade but reports the outcome to callback; loadSvgaWithCallbackSized
     * adds a loop count.
     */
    public static void loadSvgaWithCallback(Context context,
                                            final ImageView imageView,
                                            String imgUrl,
                                            RequestListener<GlideSvgaDrawable> callback) {
        loadSvgaWithFullOptions(context, imageView, imgUrl, 0, true, false, callback);
    }

    public static void loadSvgaWithCallbackSized(Context context,
                                                 final ImageView imageView,
                                                 String imgUrl,
                                                 int loopCount,
                                                 RequestListener<GlideSvgaDrawable> callback) {
        loadSvgaWithFullOptions(context, imageView, imgUrl, loopCount, true, false, callback);
    }

    /**
     * Goes through loadSvgaWithOptions, so a bare relative path such as anim/a.svga is read from
     * the APK assets; the overloads below vary the loop count, clearAfterStop and callback.
     */
    public static void loadSvgaAnimated(Context context,
                                        ImageView imageView,
                                        String imgUrl) {
        loadSvgaWithOptions(context, imageView, imgUrl, 0, true, null);
    }

    public static void loadSvgaAnimatedSized(Context context,
                                             ImageView imageView,
                                             String imgUrl,
                                             int loopCount) {
        loadSvgaWithOptions(context, imageView, imgUrl, loopCount, true, null);
    }

    public static void loadSvgaWithFlag(Context context,
                                        ImageView imageView,
                                        String imgUrl,
                                        int loopCount,
                                        boolean clearAfterStop) {
        loadSvgaWithOptions(context, imageView, imgUrl, loopCount, clearAfterStop, null);
    }

    public static void loadSvgaAnimatedWithCallback(Context context,
                                                    final ImageView imageView,
                                                    String imgUrl,
                                                    RequestListener<GlideSvgaDrawable> callback) {
        loadSvgaWithOptions(context, imageView, imgUrl, 0, true, callback);
    }

    public static void loadSvgaWithOptions(Context context,
                                           final ImageView imageView,
                                           String imgUrl,
                                           final int loopCount,
                                           final boolean clearAfterStop,
                                           RequestListener<GlideSvgaDrawable> callback) {
        loadSvgaWithFullOptions(context, imageView, getAssetUri(imgUrl), loopCount, clearAfterStop, true, callback);
    }

    /**
     * Returns without loading on a null context or view, an empty URL, a call off the main thread,
     * or a finishing or destroyed activity; otherwise the decoded GlideSvgaDrawable goes straight
     * into imageView.
     */
    public static void loadSvgaWithFullOptions(Context context,
                                               final ImageView imageView,
                                               String imgUrl,
                                               final int loopCount,
                                               final boolean clearAfterStop,
                                               boolean isDiskCache,
                                               RequestListener<GlideSvgaDrawable> callback) {
        if (context == null
                || imageView == null
                || TextUtils.isEmpty(imgUrl)
                || !Util.isOnMainThread()) {
            return;
        }

        if (isContextDestroyed(context)) {
            return;
        }

        // Memory caching is skipped, so each call decodes a new GlideSvgaDrawable instead of
        // reusing a decoded one held in memory.
        RequestBuilder<GlideSvgaDrawable> builder = Glide.with(context)
                .as(GlideSvgaDrawable.class)
                .skipMemoryCache(true);

        if (isDiskCache) {
            builder = builder.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        // loopCount and clearAfterStop travel to the decoder as Glide options under the keys from
        // GlideConstantUtils; callback, which may be null, hears of success or failure.
        builder.set(GlideConstantUtils.Companion.getLoopCount(), loopCount)
                .set(GlideConstantUtils.Companion.getClearAfterStop(), clearAfterStop)
                .addListener(callback)
                .load(imgUrl)
                .into(imageView);
    }

    /**
     * Asynchronous form of preloadSvgaWithWait; since sync is false, a call made off the main
     * thread does nothing.
     */
    public static void preloadSvga(Context context,
                                   String imageUrl) {
        preloadSvgaWithWait(context, imageUrl, false);
    }

    /**
     * Fills Glide's disk cache with the original SVGA bytes (DATA) without any view, skipping the
     * memory cache. The cases: sync false on the main thread calls preload() and returns at once;
     * sync false on another thread returns without loading; sync true on a worker thread blocks
     * until the load ends.
     */
    public static void preloadSvgaWithWait(Context context,
                                           String svgaUrl,
                                           boolean sync) {
        if (context == null || svgaUrl == null || (!sync && !Util.isOnMainThread())) {
            return;
        }

        if (isContextDestroyed(context)) {
            return;
        }

        RequestBuilder<GlideSvgaDrawable> requestBuilder = Glide.with(context)
                .as(GlideSvgaDrawable.class)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .load(svgaUrl);

        // Glide's blocking get() must not run on the main thread, so sync true there falls back to
        // the non-blocking preload() below.
        if (sync && !Util.isOnMainThread()) {
            FutureTarget<GlideSvgaDrawable> futureTarget = requestBuilder.submit();
            try {
                // Failures and interruptions are only printed, so the caller cannot tell a cached
                // file from a failed load once this returns.
                futureTarget.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            requestBuilder.preload();
        }
    }

    /**
     * Each typed-image entry point funnels into loadTypedImageWithSizes, passing 0 for any size
     * value it does not take.
     */
    public static void loadTypedImage(Context context, View view, String typedPath) {
        loadTypedImageWithCallback(context, view, typedPath, null);
    }

    public static void loadTypedImageWithCallback(Context context, View view, String typedPath,
                                                  RequestListener<DrawableHolder> callback) {
        loadTypedImageWithSizes(context, view, typedPath, callback, 0, 0);
    }

    /**
     * maxRadius is passed as lrRadius and becomes the limit-width option; a value of 0 or less
     * adds no limit.
     */
    public static void loadTypedImageWithRadius(Context context, View view, String typedPath,
                                                float maxRadius) {
        loadTypedImageWithSizes(context, view, typedPath, null, maxRadius, 0);
    }

    /**
     * scaleFactor is passed as tbRadius and becomes the limit-height option, with the width limit
     * left at 0.
     */
    public static void loadTypedImageWithFactor(Context context, View view, String typedPath,
                                                float scaleFactor) {
        loadTypedImageWithSizes(context, view, typedPath, null, 0, scaleFactor);
    }

    /**
     * Decodes typedPath into a DrawableHolder and hands it to a DrawableHolderViewTarget wrapping
     * view, with callback told of the outcome. When either value is above 0, both are attached as
     * the LimitWidth and LimitHeight options, 0 included, and the memory cache is skipped; with
     * both at 0 neither option is set. For example, loadTypedImageWithRadius(context, view, path,
     * 12f) sets width 12 and height 0.
     */
    public static void loadTypedImageWithSizes(Context context,
                                               View view,
                                               String typedPath,
                                               RequestListener<DrawableHolder> callback,
                                               float lrRadius,
                                               float tbRadius) {
        if (context == null || view == null || TextUtils.isEmpty(typedPath) || !Util.isOnMainThread()) {
            return;
        }

        if (isContextDestroyed(context)) {
            return;
        }

        RequestBuilder<DrawableHolder> builder = Glide.with(context)
                .as(DrawableHolder.class);

        if (lrRadius > 0 || tbRadius > 0) {
            builder = builder.skipMemoryCache(true)
                    .set(GlideConstantUtils.Companion.getLimitWidth(), lrRadius)
                    .set(GlideConstantUtils.Companion.getLimitHeight(), tbRadius);
        }

        builder.load(typedPath)
                .addListener(callback)
                .into(new DrawableHolderViewTarget(view));
    }

    /**
     * Same as loadRoundedBitmap with no listener; placeholderId serves as both the placeholder and
     * the error image.
     */
    public static void loadImageWithPlaceholder(Context context,
                                                ImageView imageView,
                                                String imgUrl,
                                                int placeholderId) {
        loadRoundedBitmap(context, imageView, imgUrl, placeholderId, null);
    }

    /**
     * The rounding transformation is given the application from Utils.getApp() rather than the
     * passed context, and the bitmap goes to an ImageViewBitmapTarget instead of straight into the
     * view.
     */
    public static void loadRoundedBitmap(Context context,
                                         ImageView imageView,
                                         String imgUrl,
                                         int placeholderId,
                                         final RequestListener<Bitmap> readyListener) {
        if (context == null) {
            return;
        }
        if (Util.isOnMainThread()) {
            if (isContextDestroyed(context)) {
                return;
            }
            try {
                Glide.with(context)
                        .asBitmap()
                        .load(imgUrl)
                        .dontAnimate()
                        .placeholder(placeholderId)
                        .error(placeholderId)
                        .transform(new RoundedBitmapTransformation(Utils.getApp()))
                        .addListener(readyListener)
                        .into(new ImageViewBitmapTarget(imageView));
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    /**
     * Center-crops to the target's size and keeps the original downloaded bytes on disk (DATA), so
     * a later load of the same URL at another size crops again from the cached source instead of
     * downloading again.
     */
    public static void loadCenterCropImage(Context context,
                                           ImageView imageView,
                                           String imgUrl,
                                           int placeholderId) {
        if (context == null) {
            return;
        }
        if (Util.isOnMainThread()) {
            if (isContextDestroyed(context)) {
                return;
            }
            try {
                Glide.with(context)
                        .asBitmap()
                        .load(imgUrl)
                        .apply(RequestOptions.centerCropTransform())
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(placeholderId)
                        .error(placeholderId)
                        .into(new ImageViewBitmapTarget(imageView));
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    public static void loadResourceIdWithSize(Context context,
                                              ImageView imageView,
                                              int imgId,
                                              int size) {
        if (context == null) {
            return;
        }
        if (Util.isOnMainThread()) {
            if (isContextDestroyed(context)) {
                return;
            }
            try {
                // Integer.valueOf boxes imgId so load() takes it as an Android resource id, which
                // Glide resolves from the app's resources rather than as a URL.
                Glide.with(context)
                        .asBitmap()
                        .load(Integer.valueOf(imgId))
                        .apply(RequestOptions.centerCropTransform())
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(size)
                        .error(size)
                        .into(new ImageViewBitmapTarget(imageView));
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    public static void loadImageWithSizes(Context context,
                                          ImageView imageView,
                                          String imgUrl,
                                          int placeholderId,
                                          int width,
                                          int height) {
        if (context == null) {
            return;
        }
        if (Util.isOnMainThread()) {
            if (isContextDestroyed(context)) {
                return;
            }
            try {
                Glide.with(context)
                        .asBitmap()
                        .load(imgUrl)
                        .apply(RequestOptions.centerCropTransform())
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(placeholderId)
                        .error(placeholderId)
                        .into(new ImageViewBitmapTarget(imageView));
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    /**
     * Rounded-corner load with placeholderId 0, so no placeholder or error image is shown.
     */
    public static void loadImageWithRadius(Context context,
                                           ImageView imageView,
                                           String imgUrl,
                                           int radius) {
        loadImageWithTransforms(context, imageView, imgUrl, 0, radius);
    }

    public static void loadImageWithTransforms(Context context,
                                               ImageView imageView,
                                               String imgUrl,
                                               int placeholderId,
                                               int radius) {
        if (context == null || imageView == null) {
            return;
        }
        if (Util.isOnMainThread()) {
            if (isContextDestroyed(context)) {
                return;
            }
            try {
                // CenterCrop runs before CornerRadiusTransformation, so the corners are rounded on
                // the cropped bitmap that fills the view; in the other order the crop would cut
                // the rounded corners away.
                Glide.with(context)
                        .asBitmap()
                        .load(imgUrl)
                        .error(placeholderId)
                        .placeholder(placeholderId)
                        .transform(new Transformation[]{
                                new CenterCrop(),
                                new CornerRadiusTransformation(context, radius)
                        })
                        .into(new ImageViewBitmapTarget(imageView));
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    /**
     * Loads a resource id as a Bitmap with no placeholder or transformation; the boxing with
     * Integer.valueOf selects Glide's resource-id model.
     */
    public static void loadResourceId(Context context, int resId, ImageView imageView) {
        if (context == null) {
            return;
        }

        if (Util.isOnMainThread()) {
            if (isContextDestroyed(context)) {
                return;
            }
            try {
                Glide.with(context)
                        .asBitmap()
                        .load(Integer.valueOf(resId))
                        .dontAnimate()
                        .into(new ImageViewBitmapTarget(imageView));
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    /**
     * Starts a preload of url with no target: the original bytes are stored on disk (DATA) and the
     * decoded result is kept in memory; no running request is paused.
     */
    public static void pauseRequests(Context context, String url) {
        if (context == null) {
            return;
        }
        if (isContextDestroyed(context)) {
            return;
        }

        try {
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .preload();
        } catch (Throwable e) {
            Logger.warn(e, "Glide load fail");
        }
    }

    /**
     * Downloads url into Glide's disk cache without decoding it and returns without waiting; the
     * FutureTarget from submit() is dropped, so completion and failure go unobserved.
     */
    public static void resumeRequests(Context context, String url) {

        if (context == null) {
            return;
        }
        if (isContextDestroyed(context)) {
            return;
        }

        try {
            Glide.with(context)
                    .downloadOnly()
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .submit();
        } catch (Throwable e) {
            Logger.warn(e, "Glide load fail");
        }
    }

    /**
     * Preloads url as a Bitmap transformed by ContextBitmapTransformation; nothing is removed from
     * the memory cache.
     */
    public static void clearMemoryCache(final Context context, String url) {

        if (context == null) {
            return;
        }
        if (isContextDestroyed(context)) {
            return;
        }
        try {
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .dontAnimate()
                    .transform(new ContextBitmapTransformation(context))
                    .preload();
        } catch (Throwable e) {
            Logger.warn(e, "Glide load fail");
        }
    }

    /**
     * Evicts Glide's memory cache and bitmap pool. Glide requires clearMemory on the main thread;
     * an exception from it is only logged.
     */
    public static void pauseAllRequests(Context context) {
        if (context != null && !isContextDestroyed(context)) {
            try {
                Glide.get(context)
                        .clearMemory();
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    /**
     * Deletes Glide's disk cache. clearDiskCache must run on a background thread, so a call from
     * the main thread throws and the exception is only logged.
     */
    public static void resumeAllRequests(Context context) {
        if (context != null && !isContextDestroyed(context)) {
            try {
                Glide.get(context)
                        .clearDiskCache();
            } catch (Throwable e) {
                Logger.warn(e, "Glide load fail");
            }
        }
    }

    /**
     * Treats null as destroyed and an Application as alive, checks an Activity directly, and
     * unwraps a ContextWrapper one base context at a time until one of those cases matches; any
     * other context counts as alive. For example, a ContextThemeWrapper around a finishing
     * activity gives true, and a wrapper whose base is null gives true.
     */
    public static boolean isContextDestroyed(Context context) {
        if (context == null) {
            return true;
        }

        if (context instanceof Application) {
            return false;
        }

        if (context instanceof FragmentActivity) {
            return isActivityDestroyed(((FragmentActivity) context));
        }

        if (context instanceof Activity) {
            return isActivityDestroyed((Activity) context);
        }

        // Application and Activity both extend ContextWrapper, so their checks must come first;
        // otherwise an activity would be judged by its base context and always count as alive.
        if (context instanceof ContextWrapper) {

            Context ctx = ((ContextWrapper) context).getBaseContext();
            if (ctx != null && ctx instanceof Activity) {
                return isActivityDestroyed((Activity) ctx);
            }

            // Recursion handles nested wrappers: a null base yields true, and a base that is not a
            // wrapper, application or activity yields false.
            return isContextDestroyed(ctx);
        }

        return false;
    }

    /**
     * isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices consult isFinishing
     * alone; && binds tighter than ||, so the version check guards just the isDestroyed call.
     */
    private static boolean isActivityDestroyed(Activity activity) {
        return null == activity || activity.isFinishing()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    /**
     * Built on first use from AppContext and reused by every later call, Glide's own loads
     * included (GlideManifestModule), so a lookup sees what they wrote.
     */
    private static DiskCache diskCache;

    /**
     * InternalCacheDiskCacheFactory builds a cache in the app's internal cache directory with
     * Glide's default directory name and size limit.
     */
    public static DiskCache getDiskCache() {
        if (diskCache == null) {
            diskCache = new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(AppContext.get()).build();
        }
        return diskCache;
    }

    /**
     * Looks up the original-bytes entry for target: the key pairs a GlideUrl of the string with
     * EmptySignature, so it matches only entries written under that same URL with no signature.
     * Returns null for null or empty input, a missing entry, or any exception during the lookup.
     */
    public static File getCachedFile(String target) {
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        try {
            DiskCache diskCache = getDiskCache();
            return diskCache.get(new DataCacheKey(new GlideUrl(target), EmptySignature.obtain()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches url as a File on a background thread, blocking on the Glide future there, then posts
     * the result to callback on the UI thread.
     */
    public static void downloadFile(final Context context,
                                    final String url,
                                    final Utils.Consumer<File> callback) {
        ThreadUtils2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Glide.with called from this worker thread binds the request to the
                    // application, so it is not cancelled when an activity ends.
                    final File file = Glide.with(context)
                            .asFile()
                            .load(url)
                            .submit()
                            .get();
                    ThreadUtils2.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(file);
                        }
                    });
                    // Returning here keeps the null callback below from also firing after a
                    // success.
                    return;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reached only after an ExecutionException or InterruptedException; callback then
                // receives null, so it must handle a missing file.
                ThreadUtils2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.accept(null);
                    }
                });
            }
        });
    }

}
