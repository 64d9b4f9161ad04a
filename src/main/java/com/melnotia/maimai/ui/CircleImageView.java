/*
 * Draws its image as a circle with an optional ring border, unless default style is switched on,
 * in which case drawing and the image setters fall back to the superclass behaviour. Each image
 * setter turns the drawable into mBitmap. setup wraps mBitmap in a clamped BitmapShader whose
 * matrix centre-crops it into the area inside the border. onDraw then paints one filled circle
 * with that shader and one stroked circle for the border. Geometry is recomputed on size, border
 * width and image changes, and setup calls made before markReady are held in mSetupPending and
 * replayed there.
 */
package com.melnotia.maimai.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.melnotia.maimai.ui.widget.SafeImageView;

import tv.master.common.R;

public class CircleImageView extends SafeImageView {

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDrawingCacheEnabled(true);

        // Border width and colour come from the CircularImage styleable attributes; the width
        // defaults to 0, which makes onDraw skip the ring.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImage,
                defStyleAttr, 0);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircularImage_image_border_width, 0);
        mBorderColor = a.getColor(R.styleable.CircularImage_image_border_color, DEFAULT_BORDER_COLOR);
        a.recycle();
        markReady();
    }

    public CircleImageView(Context context) {
        this(context, null, 0);
        markReady();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Applies the fixed scale type, marks the view ready and replays a setup asked for while
     * mReady was false, so image or size changes made during construction are not lost.
     */
    private void markReady() {
        super.setScaleType(SCALE_TYPE);
        mReady = true;
        if (mSetupPending) {
            refreshShader();
            mSetupPending = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // In circle mode only SCALE_TYPE is accepted; in default style any type is passed on,
        // though getScaleType still reports SCALE_TYPE.
        if (scaleType != SCALE_TYPE && !mUseDefaultStyle) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        } else
            super.setScaleType(scaleType);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Enabling is rejected; false is ignored and never reaches super.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(mUseDefaultStyle) {
            super.onDraw(canvas);
            return;
        }

        if (getDrawable() == null) {
            return;
        }
        // A nine-patch needs a target size, so it is rendered at the current view size and reused
        // until the drawable or view size changes or the cached bitmap is recycled.
        if(getDrawable() instanceof NinePatchDrawable) {
            if(mCachedBitmap == null || mCachedBitmap.isRecycled()) {
                mCachedBitmap = ninePatchToBitmap((NinePatchDrawable) getDrawable(), getWidth(), getHeight());
            }
            mBitmap = mCachedBitmap;

            // Passes false because calling invalidate from inside onDraw would schedule yet
            // another draw; the shader is rebuilt from the cached bitmap on every pass.
            setup(false);
        }

        // Without a bitmap the shader is cleared, and the plain (black) paint is not drawn.
        if (mBitmapPaint.getShader() != null) {
            // The centre uses integer division, so a 101-pixel-wide view centres at 50.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mCircleRadius, mBitmapPaint);
        }

        // Radius and stroke width come from the last setup call.
        if (mBorderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mBorderRadius, mBorderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached nine-patch was rendered at the old size, so it is dropped to be redrawn at
        // the new one, and the radii are recomputed.
        mCachedBitmap = null;
        refreshShader();
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == mBorderColor) {
            return;
        }

        mBorderColor = borderColor;
        // Colour does not affect the geometry, so only the paint changes and no setup is needed.
        mBorderPaint.setColor(mBorderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == mBorderWidth) {
            return;
        }

        // Width changes the inset and both radii, so the whole shader setup is redone.
        mBorderWidth = borderWidth;
        refreshShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        if(mUseDefaultStyle) {
            return;
        }

        // The bitmap is used as is; a null one makes setup clear the shader, so only the border is
        // drawn.
        mBitmap = bm;
        refreshShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        if(mUseDefaultStyle) {
            return;
        }

        setSpecialBitmap(drawable);
    }

    /**
     * A nine-patch needs the view size, so here it only drops the cache and onDraw renders it;
     * other drawables are rasterised now. A null drawable leaves mBitmap and the shader as they
     * were.
     */
    private void setSpecialBitmap(Drawable drawable) {

        if(drawable != null) {
            if(drawable instanceof NinePatchDrawable) {
                mCachedBitmap = null;
                invalidate();
            } else {
                mBitmap = drawableToBitmap(drawable);
                refreshShader();
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        if(mUseDefaultStyle) {
            return;
        }

        // super resolves the resource, so the resulting drawable is read back with getDrawable.
        Drawable drawable = getDrawable();
        setSpecialBitmap(drawable);
    }
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        if(mUseDefaultStyle) {
            return;
        }

        Drawable drawable = getDrawable();
        setSpecialBitmap(drawable);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (cf == mColorFilter) {
            return;
        }

        if(mUseDefaultStyle) {
            super.setColorFilter(cf);
            return;
        }

        // In circle mode the filter goes on the shader paint rather than through super.
        mColorFilter = cf;
        mBitmapPaint.setColorFilter(mColorFilter);
        invalidate();
    }

    /**
     * Width and height must be positive, since Bitmap.createBitmap throws otherwise.
     */
    public static Bitmap ninePatchToBitmap(NinePatchDrawable nine, int width,
                                           int height) {
        Bitmap bitmap;
        nine.setBounds(0, 0, width, height);

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);

        nine.draw(canvas);

        return bitmap;
    }

    private Bitmap drawableToBitmap(Drawable drawable) {

        if(drawable == null)
            return null;

        // A BitmapDrawable hands back its bitmap directly; anything else is drawn into a new
        // bitmap.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }else {
            try {
                Bitmap bitmap;

                // A ColorDrawable reports an intrinsic size of -1, so it, like any drawable with
                // no positive size, is drawn into a 2x2 bitmap that the shader matrix then
                // stretches over the circle.
                if(drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                        || drawable.getIntrinsicHeight() <= 0){
                    bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                } else {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                }

                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

                return bitmap;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    private void refreshShader() {
        setup(true);
    }


    /**
     * invalidate is false only when called from onDraw; refreshShader passes true.
     */
    private void setup(boolean invalidate) {

        if(mUseDefaultStyle) {
            return;
        }

        if (!mReady) {
            mSetupPending = true;
            return;
        }

        // onDraw treats a missing shader as nothing to paint; the border paint keeps its last
        // settings.
        if (mBitmap == null) {
            mBitmapPaint.setShader(null);
            return;
        }

        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // 抗锯齿
        mBitmapPaint.setAntiAlias(true);

        // 设置图
        mBitmapPaint.setShader(mBitmapShader);

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);

        // 图片大小
        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();
        // 设置image和border的rect
        mBorderRect.set(0, 0, getWidth(), getHeight());
        // For a 100x100 view with a 4-pixel border, the ring radius is 48 and the inner rect runs
        // 4..96, giving an image radius of 46. The 4-pixel stroke centred on 48 spans 46 to 50, so
        // it meets both the image edge and the view edge.
        mBorderRadius = Math.min((mBorderRect.height() - mBorderWidth) / 2,
                (mBorderRect.width() - mBorderWidth) / 2);
        mDrawableRect.set(mBorderWidth, mBorderWidth, mBorderRect.width() - mBorderWidth,
                mBorderRect.height() - mBorderWidth);
        mCircleRadius = Math.min(mDrawableRect.height() / 2, mDrawableRect.width() / 2);

        // 缩放图片
        updateShaderMatrix();
        if (invalidate) {
            invalidate();
        }

    }

    private void updateShaderMatrix() {

        // 初始化matrix
        mShaderMatrix.set(null);

        float scale;
        float dx = 0;
        float dy = 0;

        // 居中裁剪：按图片与区域宽高比较小的一边缩放铺满，另一边居中
        if (mBitmapWidth * mDrawableRect.height() > mDrawableRect.width() * mBitmapHeight) {
            scale = mDrawableRect.height() / (float) mBitmapHeight;
            dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f;
        } else {
            scale = mDrawableRect.width() / (float) mBitmapWidth;
            dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f;
        }

        mShaderMatrix.setScale(scale, scale);
        // With a 200x100 bitmap in a 92-pixel rect, scale is 0.92 and dx is (92-184)/2 = -46.
        // (int)(-45.5) is -45, and adding the 4-pixel border gives a shift of -41, keeping the
        // image within the inset.
        mShaderMatrix.postTranslate((int) (dx + 0.5f) + mBorderWidth, (int) (dy + 0.5f)
                + mBorderWidth);
        mBitmapShader.setLocalMatrix(mShaderMatrix);

    }


    /**
     * Only flips the flag. Images set while it is true skip the circle path, so mBitmap and the
     * shader keep their earlier values until an image is set again with it false.
     */
    public void setUseDefaultStyle(boolean useDefaultStyle) {
        mUseDefaultStyle = useDefaultStyle;
    }

    private static final String TAG = "CircleImageView";
    private static final int DEFAULT_DEPTH = 2;
    private static final int DEFAULT_OFFSET = 0;
    private static final int DEFAULT_BORDER_COLOR = 0xffffff;
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_INSIDE;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;


    private final RectF mDrawableRect = new RectF();
    private final RectF mBorderRect = new RectF();

    private final Matrix mShaderMatrix = new Matrix();
    private final Paint mBitmapPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    /**
     * Nine-patch rendered at the current view size; null makes onDraw render it again.
     */
    private Bitmap mCachedBitmap = null;
    private ColorFilter mColorFilter;

    private BitmapShader mBitmapShader;
    private int mBitmapWidth;
    private int mBitmapHeight;

    private float mCircleRadius;
    private float mBorderRadius;

    /**
     * Source of the shader; for nine-patches it points at mCachedBitmap.
     */
    private Bitmap mBitmap;
    private int mBorderColor = DEFAULT_BORDER_COLOR;
    private int mBorderWidth = 0;

    private boolean mReady;
    private boolean mSetupPending;

    private boolean mUseDefaultStyle = false;
}
