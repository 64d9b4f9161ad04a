/*
 * Bitmap helpers for decoding, resizing, cropping, masking and flipping images. The decoders read
 * the bounds first and then decode with a sample size fitted either to a requested size or to the
 * device's OpenGL texture limit. The circle helpers mask through PorterDuff SRC_IN and allocate
 * with createBitmapSafe, which falls back to a 1x1 bitmap instead of failing. None of the
 * transforms recycle their input except flipBitmap, which can.
 */
package com.melnotia.maimai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES10;

import java.io.IOException;

public class ImageUtils {

    private static final int MAX_TEXTURE_SIZE_LIMIT = 4096;
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels; the second
        // decode uses them through the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // 图片的大小比要求的大才进行采样压缩
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽度和目标宽度的比率
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            // Example: a 4000x3000 image requested at 1000x1000 gives ratios 3 and 4, and the
            // smaller one, 3, is raised to 4. Ratios 3 to 6 become 4, 7 becomes 8, and 8 or more
            // are kept as computed.
            if (inSampleSize >= 3) {
                if (inSampleSize < 6.5) {
                    inSampleSize = 4;
                } else if (inSampleSize < 8) {
                    inSampleSize = 8;
                }
            }
        }
        return inSampleSize;
    }

    // 图片缩放
    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Width and height are scaled separately, so a target with a different aspect ratio
        // stretches the image. Filtering is off.
        float scaleWidth = ((float) dstWidth / width);
        float scaleHeight = ((float) dstHeight / height);
        matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * 按指定的宽度和高度裁剪 图片的中间部分
     * @param bitmap
     * @param width 指定的宽度
     * @param height 指定的高度
     * @return 失败时为null
     */
    public static Bitmap centerCrop(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float top = 0, left = 0;
        float scale = 0;
        // Example: cropping a 400x200 bitmap to 100x100 gives a scale of 0.5 and left = (400 -
        // 100*200/100)/2 = 100. The middle 200x200 is taken and scaled to 100x100. The offset uses
        // integer math and truncates.
        if (w > h) {// 图片宽度大于图片高度，以较小的高为基准
            scale = (float) height / h;
            // 计算出需要从 原图片 的中左右截取的部分（单位是像素Px）
            left = (w - (width * h / height)) / 2;
        } else if (w < h) {
            scale = (float) width / w;
            // 计算出需要从 原图片 的中上下截取的部分（单位是像素Px）
            top = (h - (height * w / width)) / 2;
        } else {
            // A square source ignores the requested height and scales to the requested width on
            // both axes.
            scale = (float) width / w;
        }

        matrix.postScale(scale, scale);// 长和宽放大缩小的比例
        try {
            bitmap = Bitmap.createBitmap(bitmap, (int) left, (int) top, (int) (w - 2 * left), (int) (h - 2 * top), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure from createBitmap is printed and reported as null.
            return null;
        }
        return bitmap;
    }

    /**
     * 圆形图片外加半透明圆环
     *
     * @param src
     * @param radial  圆环宽度
     * @param Corlor  圆环颜色
     * @return
     */
    public static Bitmap circleWithShadow(Bitmap src, int radial, int Corlor) {
        int width = src.getWidth();
        int height = src.getHeight();
        // The centered square's side is the shorter edge. Example: 300x200 with radial 10 crops x
        // 50 to 250, and the result is 220x220 with the circle drawn from 10 to 210.
        int border = width > height ? height : width;
        Bitmap circleBitmap = toCircleBitmap(Bitmap.createBitmap(src, (width - border) / 2, (height - border) / 2, border, border), border);
        if (circleBitmap == null) return null;
        Bitmap outputbitmap = createBitmapSafe(circleBitmap.getWidth() + 2 * radial, circleBitmap.getHeight() + 2 * radial, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputbitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, circleBitmap.getWidth() + 2 * radial, circleBitmap.getHeight() + 2 * radial);
        RectF rectf = new RectF(rect);
        paint.setAntiAlias(true);
        paint.setColor(Corlor);
        // Alpha 100 out of 255 makes the ring color partly transparent. The circle image drawn
        // over it leaves only a band radial pixels wide visible.
        paint.setAlpha(100);
        canvas.drawOval(rectf, paint);
        //创建画笔
        Paint paintImg = new Paint();
        //创建图一的屏幕区域
        Rect srcRect = new Rect(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight());
        //创建图一图二不同区域的屏幕区域
        Rect dstRect = new Rect(radial, radial, circleBitmap.getWidth() + radial, circleBitmap.getHeight() + radial);
        paintImg.setAntiAlias(true);
        //绘制图一
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(circleBitmap, srcRect, dstRect, paintImg);
        return outputbitmap;
    }

    /**
     * 转换为圆形
     *
     * @param src
     * @return
     */
    public static Bitmap toCircleBitmap(Bitmap src, float radius) {
        if (src == null) return null;
        Bitmap outputbitmap = createBitmapSafe(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputbitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        RectF rectf = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The opaque oval marks the area to keep. With SRC_IN, the source is drawn only where the
        // oval already has alpha, so the corners stay transparent. A non-square source gives an
        // ellipse.
        canvas.drawOval(rectf, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        return outputbitmap;
    }

    /**
     * 安全的创建bitmap，解决OOM、其它大概率导致的问题
     * <p>
     * 创建失败时返回一个1x1大小的位图
     *
     * @param width
     * @param height
     * @param config
     * @return 不为null
     */
    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        try {
            // On OutOfMemoryError it asks for garbage collection and retries once. Any other
            // exception goes straight to the fallback.
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e2) {
                bitmap = null;
            }
        } catch (Exception ex) {
            bitmap = null;
        }

        if (bitmap == null) {
            // The fallback is a 1x1 ALPHA_8 bitmap, so callers never get null but may get a bitmap
            // far smaller than requested.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        }
        return bitmap;
    }

    /**
     * 加载图片容易引起OOM异常
     *
     * @param path
     * @return
     */
    public static Bitmap decodeBitmapFile(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        try {
            opts.inJustDecodeBounds = false;
            // If sampling fails, the error is printed and the decode below still runs with the
            // options as they stand.
            opts.inSampleSize = computeSampleSize(opts);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError me) {
            me.printStackTrace();
        }
        return BitmapFactory.decodeFile(path, opts);
    }

    private static int computeSampleSize(BitmapFactory.Options options) throws IOException {
        int maxTextureSize = getMaxTextureSize();
        int inSampleSize = 1;
        // Doubles the sample size until both sides fit. Example: 10000x3000 against 4096 tries 1,
        // 2 and 4, and stops at 2500x750.
        while (options.outHeight / inSampleSize > maxTextureSize || options.outWidth / inSampleSize > maxTextureSize) {
            inSampleSize <<= 1;
        }
        return inSampleSize;
    }

    private static int getMaxTextureSize() {
        // 用尽可能大的宽高读取图片;
        // 它要么是native限制，要么是OpenGL限制
        final int maxSize = queryGlMaxTextureSize();
        // A reading of zero falls back to 2048, and any other reading is capped at 4096.
        return (maxSize == 0) ? DEFAULT_MAX_TEXTURE_SIZE : Math.min(maxSize, MAX_TEXTURE_SIZE_LIMIT);
    }

    /**
     * 获取到底允许的最大尺寸
     */
    private static int queryGlMaxTextureSize() {
        int[] maxSize = new int[1];
        // The array starts at zero, so a query that writes nothing yields 0, which
        // getMaxTextureSize treats as unknown.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }

    /**
     * 裁剪以满足目标比例
     *
     * @param source 图片
     * @param ratio  比例
     * @return 不为null
     */
    public static Bitmap cropToRatio(Bitmap source, float ratio) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        // The ratio is height over width. desHeight is the height that matches the full width, and
        // desWidth is the width that matches the full height.
        int desHeight = (int) (srcWidth * ratio);
        int desWidth = (int) (srcHeight / ratio);

        int x = 0;
        int y = 0;

        // The middle srcWidth*ratio rows are kept at full width. Example: 100x200 at ratio 0.5
        // keeps rows 75 to 124.
        if (srcHeight > desHeight) {
            y = (srcHeight - desHeight) / 2;
        } else {
            // Example: 100x100 at ratio 2 gives desHeight 200 and desWidth 50, so x is 25 and the
            // checks below crop columns 25 to 74 at full height.
            x = (srcWidth - desWidth) / 2;
        }

        // When neither test passes, the source object itself is returned.
        if (x <= 0 && y + desHeight <= srcHeight) {
            return Bitmap.createBitmap(source, x, y, srcWidth, desHeight, null, false);
        }
        if (x > 0) {
            return Bitmap.createBitmap(source, x, 0, desWidth, srcHeight, null, false);
        }
        return source;
    }

    /**
     * 圆角正方形
     *
     * @param src
     * @return
     */
    public static Bitmap toRoundedSquare(Bitmap src) {
        if (src == null) return null;
        int r = 0;
        int width = src.getWidth();
        int height = src.getHeight();
        Rect rect;
        // Example: 300x200 gives r = 200 and a source rect of (50, 0, 250, 200). That centered
        // square is drawn into an r x r bitmap.
        if (width > height) {
            r = height;
            float l = (width - r) / 2;
            float t = (height - r) / 2;
            float rb = (width + r) / 2;
            int b = height;
            rect = new Rect((int) l, (int) t, (int) rb, b);
        } else {
            r = width;
            float t = (height - r) / 2;
            int l = (width - r) / 2;
            int rb = width;
            float b = (height + r) / 2;
            rect = new Rect(l, (int) t, rb, (int) (b));
        }
        Bitmap outputbitmap = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputbitmap);
        Paint paint = new Paint();
        RectF rectf = new RectF(0, 0, r, r);
        paint.setAntiAlias(true);
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        paint.setColor(0xff000000);
        // The corner radius equals the side r. SRC_IN then keeps the source only inside the drawn
        // shape.
        canvas.drawRoundRect(rectf, r, r, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rectf, paint);

        return outputbitmap;
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        // Always recycles the input, so callers must not use the bitmap they passed in afterwards.
        return flipBitmap(bitmap, true);
    }

    public static Bitmap flipBitmap(Bitmap bitmap, boolean autoRecycle) {
        // Null or already recycled input returns null without touching it.
        if (bitmap == null || bitmap.isRecycled()) return null;
        Bitmap result = null;
        try {
            Camera camera = new Camera();
            camera.save();
            // A 180-degree rotation about Y mirrors x, which gives a left-right flip at the same
            // size.
            camera.rotateY(180);
            Matrix matrix = new Matrix();
            camera.getMatrix(matrix);
            camera.restore();
            // 对bitmap左右翻转
            matrix.preTranslate(bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);
            matrix.postTranslate(bitmap.getWidth(), bitmap.getHeight());
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycling happens in finally, so with autoRecycle the input is gone even when the
            // flip failed and null is returned.
            if (autoRecycle) bitmap.recycle();
        }
        return result;
    }
}
