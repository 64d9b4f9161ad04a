/*
 * Shared settings for photo capture with the TakePhoto library: fresh JPEG locations in the app
 * cache, a compression limit, and crop options chosen by a numeric crop type.
 */
package com.melnotia.maimai.utils;

import android.net.Uri;

import com.melnotia.maimai.AppState;

import java.io.File;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;

public class TakePhotoHelper {
    /**
     * 307200 bytes, passed as the compression size limit.
     */
    static int maxImageSize = 1024 * 300;

    public static Uri newImageUri() {
        // The name is the current time in milliseconds, so two calls within the same millisecond
        // get the same file. The img directory is created when missing.
        File file = new File(AppState.kitoCacheDir, "/img/" + (System.currentTimeMillis()) + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }
    public static File newImageFile() {
        File file = new File(AppState.kitoCacheDir, "/img/" + (System.currentTimeMillis()) + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    public static void enableCompress(TakePhoto takePhoto) {
        // Caps output at maxImageSize bytes and 1280 pixels.
        takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(maxImageSize).setMaxPixel(1280).create(), false);
    }

    public static CropOptions buildCropOptions(int cropType) {
        CropOptions.Builder builder;
        // Types 1000, 1005 and 1008 get a square 640 by 640 aspect, 1002 gets a 720 by 1280
        // aspect, and any other value gets no fixed aspect. Every branch sets own-crop.
        if (1000 == cropType) {
            builder = new CropOptions.Builder();
            builder.setAspectX(640).setAspectY(640);
            builder.setWithOwnCrop(true);
            return builder.create();
        }
        if (1005 == cropType) {
            builder = new CropOptions.Builder();
            builder.setAspectX(640).setAspectY(640);
            builder.setWithOwnCrop(true);
            return builder.create();
        }
        if (1008 == cropType) {
            builder = new CropOptions.Builder();
            builder.setAspectX(640).setAspectY(640);
            builder.setWithOwnCrop(true);
            return builder.create();
        }
        if (1002 == cropType) {
            builder = new CropOptions.Builder();
            builder.setAspectX(720).setAspectY(1280);
            builder.setWithOwnCrop(true);
            return builder.create();
        }
        builder = new CropOptions.Builder();
        builder.setWithOwnCrop(true);
        return builder.create();
    }

    /** Same as enableCompress. */
    public static void configCompress(TakePhoto takePhoto) {
        enableCompress(takePhoto);
    }
}
