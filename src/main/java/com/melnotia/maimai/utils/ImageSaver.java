/*
 * Its constructor copies an image file into the shared pictures collection. It inserts a
 * MediaStore entry named after the file, with a PNG or JPEG type chosen from the path's ending,
 * and then streams the file's bytes into that entry. A missing input, a refused insert or a write
 * error is only logged. After a write error the half-written entry is deleted.
 */
package com.melnotia.maimai.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.melnotia.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a downloaded image file into the device's pictures, where the gallery shows it.
 */
public class ImageSaver {
    private static final String TAG = "ImageSaver";

    public ImageSaver(Activity activity, String path) {
        if (activity == null || path == null) {
            return;
        }
        File file = new File(path);
        if (!file.isFile()) {
            Logger.tag(TAG).info("no image file at " + path);
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // A path ending in .png, in any letter case, gives image/png; every other ending, such as
        // .gif or .webp, is saved as image/jpeg.
        values.put(MediaStore.Images.Media.MIME_TYPE, path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Logger.tag(TAG).info("the pictures refused " + path);
            return;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.tag(TAG).info("can't save " + path + ": " + e);
            resolver.delete(uri, null, null);
        }
    }
}
