/*
 * Draws a rounded, bordered, optionally shadowed and gradient-filled background for a host View,
 * and can size that View to a fixed aspect ratio. The host calls loadAttributes when it is built,
 * passes its measure specs through resolveMeasureSpecs, and calls drawBorderAndBackground and
 * drawPressOverlay while drawing. It also forwards touches to handleTouchEvent, which turns the
 * press overlay's alpha on and off. XML attributes and the PowerStyler setters write the same
 * fields, and every draw reads them again. RTL mirroring of corners and horizontal gradients is
 * applied when values are stored, not when they are drawn, and paints are created lazily and
 * reused.
 */
package com.melnotia.maimai.ui.widget.powerful;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

import tv.master.common.R;

/**
 * Holds the styling state for one View and does the measuring, drawing and touch work that View
 * hands to it; it keeps the View to read its size and click state and to request layout or redraw.
 */
class PowerViewDelegate implements PowerStyler {

    private static final String TAG = "PowerUtils";

    public static final int STANDARD_WIDTH = 0;
    public static final int STANDARD_HEIGHT = 1;

    public static final int GRADIENT_HORIZONTAL = 0;                  //水平方向渐变
    public static final int GRADIENT_VERTICAL = 1;                    //垂直方向渐变
    public static final int GRADIENT_TOP_RIGHT_TO_BOTTOM_LEFT = 2;    //右上角至左下角渐变
    public static final int GRADIENT_DIAGONAL = 3;                    //对角线渐变

    /**
     * Width divided by height; 0 or less turns aspect-ratio sizing off.
     */
    private float ratio = 0;
    /**
     * Which side drives the other in resolveMeasureSpecs, STANDARD_WIDTH or STANDARD_HEIGHT; -1 or
     * any other value leaves both specs unchanged.
     */
    private int standard = -1;

    private int bgColor = Color.TRANSPARENT;
    private boolean clip = true;

    private int borderColor = Color.TRANSPARENT;
    private int borderWidth;

    /**
     * Uniform radius as last set; the four per-corner fields below are what drawing actually
     * reads.
     */
    private int roundRadius;
    private int leftTopRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private int leftBottomRadius;

    /**
     * Start and end colors; a transparent first entry makes drawing use the solid color instead of
     * a gradient.
     */
    private int[] bgGradientColors;
    private int[] borderGradientColors;

    private int bgGradientDirection;
    private int borderGradientDirection;

    /**
     * Captured once in loadAttributes; setters check it to decide whether to mirror new values.
     */
    private boolean isRtl;

    private Paint pressPaint;
    private int pressColor;
    /**
     * Alpha from 0 to 255 applied to the press paint while a finger is down; it replaces the alpha
     * carried by pressColor.
     */
    private int pressAlpha;

    private Paint shadowPaint;
    private boolean showShadow;
    /**
     * Blur radius of the shadow and also the inset of the border and background on every side,
     * which leaves room for the shadow.
     */
    private int shadowWidth;
    private int shadowColor;

    private boolean dashEnable = false;
    private float dashWidth;
    private float dashGap;

    private Paint borderPaint;
    private Paint bgPaint;

    private View view;

    public PowerViewDelegate(View view) {
        this.view = view;
    }

    void loadAttributes(Context context, AttributeSet attributeSet) {
        isRtl = isLayoutRtl();
        // Allocated before the null check so drawing never finds them null; with no XML attributes
        // both entries stay transparent and the solid colors are used.
        bgGradientColors = new int[2];
        borderGradientColors = new int[2];
        if (attributeSet != null) {
            try {
                TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.IPowerView);
                standard = typedArray.getInt(R.styleable.IPowerView_powerStandard, -1);
                ratio = typedArray.getFloat(R.styleable.IPowerView_powerRatio, 0);
                float widthRatioValue = typedArray.getFloat(R.styleable.IPowerView_powerWidthRatioValue, 0);
                float heightRatioValue = typedArray.getFloat(R.styleable.IPowerView_powerHeightRatioValue, 0);
                // A ratio given as two parts is used only when no direct ratio was set; for
                // example, 16 and 9 give 16 / 9 ≈ 1.78.
                if (ratio <= 0 && widthRatioValue > 0 && heightRatioValue > 0) {
                    ratio = widthRatioValue / heightRatioValue;
                }

                bgColor = typedArray.getColor(R.styleable.IPowerView_powerBackgroundColor, Color.TRANSPARENT);
                clip = typedArray.getBoolean(R.styleable.IPowerView_powerClip, true);
                bgGradientColors[0] = typedArray.getColor(R.styleable.IPowerView_powerBackgroundStartColor, Color.TRANSPARENT);
                bgGradientColors[1] = typedArray.getColor(R.styleable.IPowerView_powerBackgroundEndColor, Color.TRANSPARENT);
                bgGradientDirection = typedArray.getInt(R.styleable.IPowerView_powerBackgroundGradientDirection, GRADIENT_HORIZONTAL);

                borderColor = typedArray.getColor(R.styleable.IPowerView_powerBorderColor, Color.TRANSPARENT);
                borderWidth = typedArray.getDimensionPixelSize(R.styleable.IPowerView_powerBorderWidth, 0);
                borderGradientColors[0] = typedArray.getColor(R.styleable.IPowerView_powerBorderStartColor, Color.TRANSPARENT);
                borderGradientColors[1] = typedArray.getColor(R.styleable.IPowerView_powerBorderEndColor, Color.TRANSPARENT);
                borderGradientDirection = typedArray.getInt(R.styleable.IPowerView_powerBorderGradientDirection, GRADIENT_HORIZONTAL);

                roundRadius = typedArray.getDimensionPixelSize(R.styleable.IPowerView_powerRoundRadius, 0);
                // -1 marks a corner as not set, so it falls back to the uniform radius; an
                // explicit 0 keeps that corner square.
                leftTopRadius = typedArray.getDimensionPixelSize(R.styleable.IPowerView_powerLeftTopRadius, -1);
                leftTopRadius = leftTopRadius == -1 ? roundRadius : leftTopRadius;
                rightTopRadius = typedArray.getDimensionPixelSize(R.styleable.IPowerView_powerRightTopRadius, -1);
                rightTopRadius = rightTopRadius == -1 ? roundRadius : rightTopRadius;
                rightBottomRadius = typedArray.getDimensionPixelSize(R.styleable.IPowerView_powerRightBottomRadius, -1);
                rightBottomRadius = rightBottomRadius == -1 ? roundRadius : rightBottomRadius;
                leftBottomRadius = typedArray.getDimensionPixelSize(R.styleable.IPowerView_powerLeftBottomRadius, -1);
                leftBottomRadius = leftBottomRadius == -1 ? roundRadius : leftBottomRadius;


                /*****RTLSupport*******/
                swapRadiiForRtl();

                // Radii were mirrored just above; here horizontal gradients are mirrored by
                // reversing their colors and the two diagonal directions trade places, while
                // vertical needs no change.
                if (isRtl) {
                    if (bgGradientDirection == GRADIENT_HORIZONTAL) {
                        bgGradientColors = reverseArray(bgGradientColors);
                    } else if (bgGradientDirection == GRADIENT_TOP_RIGHT_TO_BOTTOM_LEFT) {
                        bgGradientDirection = GRADIENT_DIAGONAL;
                    } else if (bgGradientDirection == GRADIENT_DIAGONAL) {
                        bgGradientDirection = GRADIENT_TOP_RIGHT_TO_BOTTOM_LEFT;
                    }

                    if (borderGradientDirection == GRADIENT_HORIZONTAL) {
                        borderGradientColors = reverseArray(borderGradientColors);
                    } else if (borderGradientDirection == GRADIENT_TOP_RIGHT_TO_BOTTOM_LEFT) {
                        borderGradientDirection = GRADIENT_DIAGONAL;
                    } else if (borderGradientDirection == GRADIENT_DIAGONAL) {
                        borderGradientDirection = GRADIENT_TOP_RIGHT_TO_BOTTOM_LEFT;
                    }
                }

                // Defaults: a translucent dark press color with alpha 20, and a shadow that is off
                // with width 0.
                pressColor = typedArray.getColor(R.styleable.IPowerView_powerPressColor, Color.parseColor("#9c000000"));
                pressAlpha = typedArray.getInteger(R.styleable.IPowerView_powerPressAlpha, 20);
                showShadow = typedArray.getBoolean(R.styleable.IPowerView_powerShowShadow, false);
                shadowWidth = typedArray.getDimensionPixelSize(R.styleable.IPowerView_powerShadowWidth, 0);
                shadowColor = typedArray.getColor(R.styleable.IPowerView_powerShadowColor, Color.parseColor("#66000000"));
                dashEnable = typedArray.getBoolean(R.styleable.IPowerView_powerDashEnable, false);
                // Dash lengths are read as pixel sizes and kept as floats for DashPathEffect.
                dashWidth = typedArray.getDimensionPixelSize(R.styleable.IPowerView_powerDashWidth, 0);
                dashGap = typedArray.getDimensionPixelSize(R.styleable.IPowerView_powerDashGap, 0);
                typedArray.recycle();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Without this the View may skip onDraw, and the border and background would never be
        // painted.
        view.setWillNotDraw(false);
    }

    /**
     * resolve measureSpecs
     */
    int[] resolveMeasureSpecs(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the other dimension is rewritten, as an EXACTLY spec, and the driving spec passes
        // through untouched. With STANDARD_WIDTH, width 320 and ratio 1.6, height becomes 200;
        // with STANDARD_HEIGHT, height 200 and ratio 1.5, width becomes 300. The cast truncates,
        // so 100 / 1.5 gives 66.
        if (ratio > 0) {
            switch (standard) {
                case STANDARD_WIDTH:
                    int width = View.MeasureSpec.getSize(widthMeasureSpec);
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (width / ratio), View.MeasureSpec.EXACTLY);
                    break;
                case STANDARD_HEIGHT:
                    int height = View.MeasureSpec.getSize(heightMeasureSpec);
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (height * ratio), View.MeasureSpec.EXACTLY);
                    break;
            }
        }
        // Returned as {width, height} for the host to pass on to its own measurement.
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    /**
     * swap radii for support RTL
     */
    private void swapRadiiForRtl(){
        // Mirrors across the vertical axis: the two top corners trade values, as do the two bottom
        // ones. It swaps the current fields, so a second call undoes the first.
        if (isRtl) {
            int temp = leftTopRadius;
            leftTopRadius = rightTopRadius;
            rightTopRadius = temp;
            temp = rightBottomRadius;
            rightBottomRadius = leftBottomRadius;
            leftBottomRadius = temp;
        }
    }

    /**
     * reverse array
     */
    private int[] reverseArray(int[] originArray) {
        // Builds a new array and leaves the input untouched; for example, {A, B} becomes {B, A}.
        int[] result = new int[originArray.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = originArray[originArray.length - i - 1];
        }
        return result;
    }

    void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    void drawBorderAndBackground(Canvas canvas) {
        int measuredWidth, measureHeight;
        measuredWidth = view.getMeasuredWidth();
        measureHeight = view.getMeasuredHeight();
        // Eight values, an x and a y radius per corner, in the order Path.addRoundRect expects:
        // top-left, top-right, bottom-right, bottom-left.
        float[] radii = new float[]{
                leftTopRadius, leftTopRadius,
                rightTopRadius, rightTopRadius,
                rightBottomRadius, rightBottomRadius,
                leftBottomRadius, leftBottomRadius};

        if (showShadow) {
            // Hardware-accelerated canvases on older Android versions draw shadow layers only for
            // text, so the View is put on a software layer on each draw while shadows are on.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if (shadowPaint == null) {
                shadowPaint = new Paint();
                shadowPaint.setColor(Color.WHITE);
                shadowPaint.setAntiAlias(true);
                shadowPaint.setShadowLayer(shadowWidth, 0, 0, shadowColor);
                shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            }
            // Reset on every draw, so the shadow uses the current width and color and is offset 10
            // px right and down, replacing what was set when the paint was built.
            shadowPaint.setShadowLayer(shadowWidth, 10, 10, shadowColor);

            // The shadow shape fills the full measured bounds, while the border and background
            // below are inset by shadowWidth.
            RectF shadowRect = new RectF();
            shadowRect.left = 0;
            shadowRect.top = 0;
            shadowRect.right = measuredWidth;
            shadowRect.bottom = measureHeight;
            Path path = new Path();
            path.addRoundRect(shadowRect, radii, Path.Direction.CCW);
            canvas.drawPath(path, shadowPaint);
        }

        // A stroke is centered on its path, so the rectangle is inset by half the border width to
        // keep the stroke inside; with borderWidth 4 and shadowWidth 6 the path runs at 8 px and
        // the stroke covers 6 to 10.
        float borderGap = borderWidth / 2.0F;
        RectF rectF = new RectF();
        rectF.left = shadowWidth + borderGap;
        rectF.top = shadowWidth + borderGap;
        rectF.right = measuredWidth - shadowWidth - borderGap;
        rectF.bottom = measureHeight - shadowWidth - borderGap;

        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
        }
        // The border tells horizontal apart from everything else, so vertical and both diagonal
        // directions give a top-to-bottom gradient. Gradient coordinates start at the canvas
        // origin, not at the rectangle's corner, and CLAMP holds the end colors beyond them.
        if (borderGradientColors != null && borderGradientColors[0] != Color.TRANSPARENT) {
            LinearGradient linearGradient;
            if (borderGradientDirection == GRADIENT_HORIZONTAL) {
                linearGradient = new LinearGradient(0, 0, rectF.width(), 0, borderGradientColors, null,
                        Shader.TileMode.CLAMP);
            } else {
                linearGradient = new LinearGradient(0, 0, 0, rectF.height(), borderGradientColors, null,
                        Shader.TileMode.CLAMP);
            }
            borderPaint.setShader(linearGradient);
        } else {
            // The shader must be cleared because the paint is reused; a gradient from an earlier
            // draw would otherwise still override the color.
            borderPaint.setShader(null);
            borderPaint.setColor(borderColor);
        }
        borderPaint.setStrokeWidth(borderWidth);
        // The pattern alternates dashWidth pixels of stroke with dashGap pixels of space, starting
        // at phase 0.
        if (dashEnable) {
            PathEffect pathEffect = new DashPathEffect(new float[]{dashWidth, dashGap}, 0);
            borderPaint.setPathEffect(pathEffect);
        } else {
            borderPaint.setPathEffect(null);
        }
        // drawRoundRect serves when all corners match, using top-left as the shared radius;
        // otherwise a Path carries the per-corner radii.
        if (isUniformRadius()) {
            canvas.drawRoundRect(rectF, leftTopRadius, leftTopRadius, borderPaint);
        } else {
            Path path = new Path();
            path.addRoundRect(rectF, radii, Path.Direction.CW);
            canvas.drawPath(path, borderPaint);
        }

        if (bgPaint == null) {
            bgPaint = new Paint();
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setAntiAlias(true);
        }
        // The fill is inset a further two thirds of the half stroke; with borderWidth 6, borderGap
        // is 3 and the fill edge sits 2 px inside the stroke's centerline, within the stroke's 3
        // px inner half.
        float temp = borderGap * 2 / 3;
        rectF.left += temp;
        rectF.top += temp;
        rectF.right -= temp;
        rectF.bottom -= temp;
        if (bgGradientColors != null && bgGradientColors[0] != Color.TRANSPARENT) {
            // All four directions are handled here. Any other value leaves linearGradient null,
            // and the paint keeps whatever shader it already had.
            LinearGradient linearGradient = null;
            if (bgGradientDirection == GRADIENT_HORIZONTAL) {
                linearGradient = new LinearGradient(0, 0, rectF.width(), 0, bgGradientColors, null,
                        Shader.TileMode.CLAMP);
            } else if (bgGradientDirection == GRADIENT_VERTICAL) {
                linearGradient = new LinearGradient(0, 0, 0, rectF.height(), bgGradientColors, null,
                        Shader.TileMode.CLAMP);
            } else if (bgGradientDirection == GRADIENT_TOP_RIGHT_TO_BOTTOM_LEFT) {
                // Runs from the top-right corner to the bottom-left, the mirror of
                // GRADIENT_DIAGONAL below.
                linearGradient = new LinearGradient(rectF.width(), 0, 0, rectF.height(), bgGradientColors, null,
                        Shader.TileMode.CLAMP);
            } else if (bgGradientDirection == GRADIENT_DIAGONAL) {
                linearGradient = new LinearGradient(0, 0, rectF.width(), rectF.height(), bgGradientColors, null,
                        Shader.TileMode.CLAMP);
            }
            if (linearGradient != null) {
                bgPaint.setShader(linearGradient);
            }
        } else {
            bgPaint.setShader(null);
            bgPaint.setColor(bgColor);
        }

        if (isUniformRadius()) {
            canvas.drawRoundRect(rectF, leftTopRadius, leftTopRadius, bgPaint);
        } else {
            Path path = new Path();
            path.addRoundRect(rectF, radii, Path.Direction.CCW);
            canvas.drawPath(path, bgPaint);
        }

        // The clip uses the inset background shape and comes after both draws, so it limits only
        // what is drawn on this canvas afterwards, such as the host's content.
        if (clip) {
            Path clipPath = new Path();
            clipPath.addRoundRect(rectF, radii, Path.Direction.CCW);
            canvas.clipPath(clipPath);
        }
    }

    /**
     * return true if uniform radius
     */
    boolean isUniformRadius() {
        // Compares each other corner with top-left, so true means leftTopRadius alone describes
        // every corner.
        return
                (leftTopRadius == rightTopRadius)
                        && (leftTopRadius == leftBottomRadius)
                        && (leftTopRadius == rightBottomRadius);
    }

    void drawPressOverlay(Canvas canvas) {
        // Drawn only for a View that is clickable and has a click listener, the same condition
        // handleTouchEvent checks.
        if (view.hasOnClickListeners() && view.isClickable()) {
            //有点击，背后就做点点击效果吧
            int measuredWidth, measureHeight;
            measuredWidth = view.getMeasuredWidth();
            measureHeight = view.getMeasuredHeight();
            float[] radii = new float[]{
                    leftTopRadius, leftTopRadius,
                    rightTopRadius, rightTopRadius,
                    rightBottomRadius, rightBottomRadius,
                    leftBottomRadius, leftBottomRadius};

            // Uses the border rectangle, not the smaller background one, so the overlay also
            // covers the inner half of the stroke.
            float borderGap = borderWidth / 2.0F;
            RectF rectF = new RectF();
            rectF.left = shadowWidth + borderGap;
            rectF.top = shadowWidth + borderGap;
            rectF.right = measuredWidth - shadowWidth - borderGap;
            rectF.bottom = measureHeight - shadowWidth - borderGap;

            Path path = new Path();
            path.addRoundRect(rectF, radii, Path.Direction.CCW);
            // Drawn on every call; between touches the paint's alpha is 0, so nothing shows.
            canvas.drawPath(path, getPressPaint());

        }
    }

    private Paint getPressPaint() {
        // Built once, and pressColor is read only here, so setPressColor changes the overlay only
        // if this paint does not exist yet. setAlpha after setColor replaces the color's own alpha
        // with 0, which hides the overlay until a touch begins.
        if (pressPaint == null) {
            pressPaint = new Paint();
            pressPaint.setStyle(Paint.Style.FILL);
            pressPaint.setColor(pressColor);
            pressPaint.setAntiAlias(true);
            pressPaint.setAlpha(0);
        }
        return pressPaint;
    }

    void handleTouchEvent(MotionEvent event) {
        if (view.hasOnClickListeners() && view.isClickable()) {
            // DOWN raises the overlay to pressAlpha, UP or CANCEL clears it, and moves are
            // ignored; postInvalidate schedules the redraw in which drawPressOverlay shows the
            // change.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    getPressPaint().setAlpha(pressAlpha);
                    view.postInvalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    getPressPaint().setAlpha(0);
                    view.postInvalidate();
                    break;
            }
        }
    }

    @Override
    public void setCanPress(boolean canPress) {
    }

    /**
     * Each plain setter hands off to its WithRefresh form with the refresh turned on.
     */
    @Override
    public void setStandard(int standard) {
        setStandardWithRefresh(standard, true);
    }

    @Override
    public void setRatio(float ratio) {
        setRatioWithRefresh(ratio, true);
    }

    @Override
    public void setBorderColor(int borderColor) {
        setBorderColorWithRefresh(borderColor, true);
    }

    @Override
    public void setBorderWidth(int borderWidth) {
        setBorderWidthWithRefresh(borderWidth, true);
    }

    @Override
    public void setBgColor(int bgColor) {
        setBgColorWithRefresh(bgColor, true);
    }

    @Override
    public void setClip(boolean clip) {
        setClipWithRefresh(clip, true);
    }

    @Override
    public void setBgGradientColor(int[] bgGradientColor) {
        setBgGradientColorWithRefresh(bgGradientColor, true);
    }

    @Override
    public void setRoundRadius(int[] radiusArray) {
        setRoundRadiusArrayWithRefresh(radiusArray, true);
    }

    @Override
    public void setRoundRadius(int roundRadius) {
        setRoundRadiusWithRefresh(roundRadius, true);
    }

    /**
     * Press color and alpha are stored without asking for a redraw; the alpha takes effect at the
     * next ACTION_DOWN.
     */
    @Override
    public void setPressColor(int pressColor) {
        this.pressColor = pressColor;
    }

    @Override
    public void setPressAlpha(int pressAlpha) {
        this.pressAlpha = pressAlpha;
    }

    @Override
    public void setShowShadow(boolean showShadow) {
        setShowShadowWithRefresh(showShadow, true);
    }

    @Override
    public void setShadowWidth(int shadowWidth) {
        setShadowWidthWithRefresh(shadowWidth, true);
    }

    @Override
    public void setShadowColor(int shadowColor) {
        setShadowColorWithRefresh(shadowColor, true);
    }

    @Override
    public void setBorderGradientColor(int[] borderGradientColor) {
        setBorderGradientColorWithRefresh(borderGradientColor, true);
    }

    @Override
    public void setBorderGradientDirection(int borderGradientDirection) {
        setBorderGradientDirectionWithRefresh(borderGradientDirection, true);
    }

    @Override
    public void setBgGradientDirection(int bgGradientDirection) {
        setBgGradientDirectionWithRefresh(bgGradientDirection, true);
    }

    /**
     * Standard and ratio change the measured size, so they request layout rather than only a
     * redraw; passing false lets several values be set before one refresh.
     */
    @Override
    public void setStandardWithRefresh(int standard, boolean requestLayout) {
        this.standard = standard;
        if (requestLayout) {
            view.requestLayout();
        }
    }

    @Override
    public void setRatioWithRefresh(float ratio, boolean requestLayout) {
        this.ratio = ratio;
        if (requestLayout) {
            view.requestLayout();
        }
    }

    /**
     * The remaining WithRefresh setters change only appearance, so they just schedule a redraw
     * when asked.
     */
    @Override
    public void setBorderColorWithRefresh(int borderColor, boolean invalidate) {
        this.borderColor = borderColor;
        if (invalidate) {
            view.postInvalidate();
        }
    }

    @Override
    public void setBorderWidthWithRefresh(int borderWidth, boolean invalidate) {
        this.borderWidth = borderWidth;
        if (invalidate) {
            view.postInvalidate();
        }
    }

    @Override
    public void setBgColorWithRefresh(int bgColor, boolean invalidate) {
        this.bgColor = bgColor;
        if (invalidate) {
            view.postInvalidate();
        }
    }

    @Override
    public void setClipWithRefresh(boolean clip, boolean invalidate) {
        this.clip = clip;
        if (invalidate) {
            view.postInvalidate();
        }
    }

    /**
     * Stores the given array itself, or a reversed copy when RTL and horizontal. The check reads
     * the current direction, so set the direction first; changing it later neither reverses nor
     * restores the colors. A null array makes drawing fall back to the solid color.
     */
    @Override
    public void setBgGradientColorWithRefresh(int[] bgGradientColor, boolean invalidate) {
        this.bgGradientColors = bgGradientColor;

        if (isRtl && bgGradientDirection == GRADIENT_HORIZONTAL && bgGradientColor != null) {
            bgGradientColors = reverseArray(bgGradientColor);
        }
        if (invalidate) {
            view.postInvalidate();
        }
    }

    /**
     * Every corner gets the same value, so no RTL swap is needed; this is also the only setter
     * that updates roundRadius, which getRoundRadius returns.
     */
    @Override
    public void setRoundRadiusWithRefresh(int roundRadius, boolean invalidate) {
        this.leftTopRadius = roundRadius;
        this.rightTopRadius = roundRadius;
        this.rightBottomRadius = roundRadius;
        this.leftBottomRadius = roundRadius;
        this.roundRadius = roundRadius;
        if (invalidate) {
            view.postInvalidate();
        }
    }

    /**
     * Entries are read as top-left, top-right, bottom-right, bottom-left; a shorter array leaves
     * the later corners as they were, and extra entries are ignored. A null array returns without
     * a redraw. The RTL swap then applies to all four corners, so {8, 0, 0, 0} in RTL rounds the
     * top-right corner.
     */
    @Override
    public void setRoundRadiusArrayWithRefresh(int[] radiusArray, boolean invalidate) {
        if (null == radiusArray) {
            return;
        }
        if (radiusArray.length >= 1) {
            leftTopRadius = radiusArray[0];
        }
        if (radiusArray.length >= 2) {
            rightTopRadius = radiusArray[1];
        }
        if (radiusArray.length >= 3) {
            rightBottomRadius = radiusArray[2];
        }
        if (radiusArray.length >= 4) {
            leftBottomRadius = radiusArray[3];
        }

        swapRadiiForRtl();

        if (invalidate) {
            view.postInvalidate();
        }
    }

    @Override
    public void setShowShadowWithRefresh(boolean showShadow, boolean invalidate) {
        this.showShadow = showShadow;
        if (invalidate) {
            view.postInvalidate();
        }
    }

    @Override
    public void setShadowWidthWithRefresh(int shadowWidth, boolean invalidate) {
        this.shadowWidth = shadowWidth;
        if (invalidate) {
            view.postInvalidate();
        }
    }

    @Override
    public void setShadowColorWithRefresh(int shadowColor, boolean invalidate) {
        this.shadowColor = shadowColor;
        if (invalidate) {
            view.postInvalidate();
        }
    }

    @Override
    public void setBorderGradientColorWithRefresh(int[] borderGradientColor, boolean invalidate) {
        this.borderGradientColors = borderGradientColor;
        if (isRtl && borderGradientDirection == GRADIENT_HORIZONTAL && borderGradientColor != null) {
            borderGradientColors = reverseArray(borderGradientColor);
        }
        if (invalidate) {
            view.postInvalidate();
        }
    }

    /**
     * Unlike loadAttributes, the two direction setters neither remap diagonal directions for RTL
     * nor reorder colors already stored.
     */
    @Override
    public void setBorderGradientDirectionWithRefresh(int borderGradientDirection, boolean invalidate) {
        this.borderGradientDirection = borderGradientDirection;
        if (invalidate) {
            view.postInvalidate();
        }
    }

    @Override
    public void setBgGradientDirectionWithRefresh(int bgGradientDirection, boolean invalidate) {
        this.bgGradientDirection = bgGradientDirection;
        if (invalidate) {
            view.postInvalidate();
        }
    }

    private boolean isLayoutRtl() {
        // RTL is reported only when the app's manifest declares RTL support and the default locale
        // reads right to left; the View's own layout direction is not consulted.
        boolean rtlManifest = (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
        return rtlManifest && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Returns the last uniform radius; per-corner values are not reflected, and setting corners by
     * array leaves it unchanged.
     */
    public int getRoundRadius() {
        return roundRadius;
    }

}
