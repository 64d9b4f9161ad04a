/*
 * A BitmapDrawable that skips drawing when it has no bitmap or its bitmap has been recycled;
 * ImageGetter returns it for images loaded from local sources.
 */
package com.melnotia.maimai.view.richtext;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class BitmapOverlayDrawable extends BitmapDrawable{

    public BitmapOverlayDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public BitmapOverlayDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public BitmapOverlayDrawable(String filepath) {
        super(filepath);
    }

    public BitmapOverlayDrawable(Resources res, String filepath) {
        super(res, filepath);
    }

    public BitmapOverlayDrawable(InputStream is) {
        super(is);
    }

    public BitmapOverlayDrawable(Resources res, InputStream is) {
        super(res, is);
    }

    @Override
    public void draw (Canvas canvas){
        Bitmap bmp=getBitmap();
        // Canvas throws when asked to draw a recycled bitmap, so this check makes a recycled image
        // simply not appear.
        if(bmp!=null&&!bmp.isRecycled()) {
            super.draw(canvas);
        }
    }
}
