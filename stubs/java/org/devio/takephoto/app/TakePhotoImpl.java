// Stand-in for the TakePhoto library: only the members this app calls.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TException;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the system gallery or camera, then crops (centre crop to the asked aspect ratio) and
 * compresses (scale to the pixel limit, then lower JPEG quality until under the size limit) in
 * the app.
 */
public class TakePhotoImpl implements TakePhoto {
    static final int REQUEST_GALLERY = 0x2001;
    static final int REQUEST_CAPTURE = 0x2002;
    private static final String KEY_OUTPUT = "takephoto.output";
    private static final String KEY_ASPECT_X = "takephoto.aspectX";
    private static final String KEY_ASPECT_Y = "takephoto.aspectY";
    private static final String KEY_CROP = "takephoto.crop";

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private Uri outputUri;
    private boolean crop;
    private int aspectX;
    private int aspectY;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outputUri = savedInstanceState.getParcelable(KEY_OUTPUT);
            crop = savedInstanceState.getBoolean(KEY_CROP);
            aspectX = savedInstanceState.getInt(KEY_ASPECT_X);
            aspectY = savedInstanceState.getInt(KEY_ASPECT_Y);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUTPUT, outputUri);
        outState.putBoolean(KEY_CROP, crop);
        outState.putInt(KEY_ASPECT_X, aspectX);
        outState.putInt(KEY_ASPECT_Y, aspectY);
    }

    /**
     * The showCompressDialog flag is ignored in this stub, so no progress dialog appears; the
     * library shows one while it compresses when the flag is true.
     */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    @Override
    public void onPickFromGallery() {
        prepare(null, null);
        pickFromGallery();
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        prepare(outPutUri, options);
        pickFromGallery();
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        prepare(outPutUri, null);
        capture();
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        prepare(outPutUri, options);
        capture();
    }

    @Override
    public void onCrop(Uri imageUri, Uri outPutUri, CropOptions options) throws TException {
        prepare(outPutUri, options);
        deliver(imageUri);
    }

    private void prepare(Uri outPutUri, CropOptions options) {
        outputUri = outPutUri;
        crop = options != null;
        aspectX = options == null ? 0 : options.getAspectX();
        aspectY = options == null ? 0 : options.getAspectY();
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void capture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri source = requestCode == REQUEST_GALLERY ? (data == null ? null : data.getData()) : outputUri;
        try {
            deliver(source);
        } catch (TException e) {
            listener.takeFail(new TResult(new TImage(null, null)), e.getMessage());
        }
    }

    private void deliver(Uri source) throws TException {
        if (source == null) {
            throw new TException("no photo returned");
        }
        File original = outputUri != null && outputUri.getPath() != null
                ? new File(outputUri.getPath()) : newCacheFile("pick");
        Bitmap bitmap = decode(source);
        // Unlike the library, which opens a crop screen where the user chooses the area, this stub
        // crops with no user step and ignores withOwnCrop. It cuts the largest centred area of the
        // asked ratio. For example, 4000x3000 at 1:1 first gives cropHeight 4000, which is over
        // 3000, so the result is 3000x3000 starting at x 500, y 0.
        if (crop) {
            bitmap = centerCrop(bitmap, aspectX, aspectY);
        }
        if (!source.equals(outputUri) || crop) {
            write(bitmap, original, 100);
        }
        File compressed = original;
        // In this stub compression runs on the calling thread, and takeSuccess follows at once.
        // The library compresses on a background thread before it reports the result.
        if (compressConfig != null) {
            compressed = newCacheFile("compress");
            compress(bitmap, compressed);
        }
        listener.takeSuccess(new TResult(new TImage(original.getAbsolutePath(), compressed.getAbsolutePath())));
    }

    private Bitmap decode(Uri source) throws TException {
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new TException("cannot read photo " + source);
            }
            return bitmap;
        } catch (IOException e) {
            throw new TException("cannot read photo " + source + ": " + e.getMessage());
        }
    }

    private static Bitmap centerCrop(Bitmap bitmap, int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = width * aspectY / aspectX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * aspectX / aspectY;
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
    }

    private void compress(Bitmap bitmap, File target) throws TException {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int maxPixel = compressConfig.getMaxPixel();
        if (maxPixel > 0 && longest > maxPixel) {
            float scale = (float) maxPixel / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int quality = 90;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        try (OutputStream out = new FileOutputStream(target)) {
            bytes.writeTo(out);
        } catch (IOException e) {
            throw new TException("cannot write " + target + ": " + e.getMessage());
        }
    }

    private static void write(Bitmap bitmap, File target, int quality) throws TException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            throw new TException("cannot write " + target + ": " + e.getMessage());
        }
    }

    private File newCacheFile(String prefix) {
        return new File(activity.getCacheDir(), prefix + "_" + System.currentTimeMillis() + ".jpg");
    }
}
