package com.dallevex.keke.chatui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the frames of an animated emotion. A GIF is decoded frame by frame (Glide's GIF decoder);
 * any other image the platform can decode counts as one frame. Use: read(stream), then
 * getFirstFrame() and getNextFrame() for the remaining getFrameCount() - 1 frames.
 */
public class GifDecoder {

    private static final int DEFAULT_DELAY_MS = 100;

    private StandardGifDecoder gifDecoder;
    private Bitmap stillFrame;

    /**
     * Reads the whole stream and closes it. Returns the number of frames found (0 if none).
     */
    public int read(InputStream inputStream) {
        gifDecoder = null;
        stillFrame = null;
        byte[] data = readAll(inputStream);
        if (data == null || data.length == 0) {
            return 0;
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        decoder.read(data);
        if (decoder.getStatus() == StandardGifDecoder.STATUS_OK && decoder.getFrameCount() > 0) {
            gifDecoder = decoder;
        } else {
            stillFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return getFrameCount();
    }

    public int getFrameCount() {
        if (gifDecoder != null) {
            return gifDecoder.getFrameCount();
        }
        return stillFrame == null ? 0 : 1;
    }

    /**
     * Goes back to the first frame and returns it.
     */
    public Bitmap getFirstFrame() {
        if (gifDecoder == null) {
            return stillFrame;
        }
        gifDecoder.resetFrameIndex();
        return getNextFrame();
    }

    /**
     * Returns the frame after the last one returned, as a copy the caller may keep.
     */
    public Bitmap getNextFrame() {
        if (gifDecoder == null) {
            return stillFrame;
        }
        gifDecoder.advance();
        Bitmap frame = gifDecoder.getNextFrame();
        return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Display time of the first frame in ms.
     */
    public int getDelay() {
        if (gifDecoder == null || gifDecoder.getFrameCount() == 0) {
            return DEFAULT_DELAY_MS;
        }
        return gifDecoder.getDelay(0);
    }

    private static byte[] readAll(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        try {
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
