/*
 * Gives a SafeImageView the styling, sizing and press behaviour held by a PowerViewDelegate,
 * reached through one field. Construction creates the delegate and loads XML attributes into it.
 * Measure, layout, draw and touch then each hand the delegate its turn before or after the image
 * view's own work. Drawing is guarded so a failure is printed instead of thrown. The PowerStyler
 * setters only forward their arguments, refresh flags included, to the delegate.
 */
package com.melnotia.maimai.ui.widget.powerful;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melnotia.maimai.ui.widget.SafeImageView;

public class PowerImageView extends SafeImageView implements PowerStyler {

    /**
     * Assigned once in initDelegate while constructing and never swapped; nothing below checks it
     * for null.
     */
    private PowerViewDelegate delegate;

    /**
     * No AttributeSet here, so the delegate loads with null attrs.
     */
    public PowerImageView(Context context) {
        super(context);
        initDelegate(context, null, 0, 0);
    }

    public PowerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDelegate(context, attrs, 0, 0);
    }

    public PowerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDelegate(context, attrs, defStyleAttr, 0);
    }

    /**
     * Called by every constructor after super, so the delegate wraps a constructed image view
     * before reading context and attrs.
     */
    private void initDelegate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        delegate = new PowerViewDelegate(this);
        delegate.loadAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Index 0 of the returned array is the width spec and index 1 the height spec that the
        // image view then measures with.
        int[] specs = delegate.resolveMeasureSpecs(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout of the image view finishes before the delegate is told the new bounds.
        super.onLayout(changed, left, top, right, bottom);
        delegate.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Border and background go under the image, and the press overlay goes over it. If any
        // step throws, the rest of this frame's drawing is skipped.
        try {
            delegate.drawBorderAndBackground(canvas);
            super.onDraw(canvas);
            delegate.drawPressOverlay(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delegate is shown each event first; the image view's onTouchEvent alone decides the
        // return value.
        delegate.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * From here every PowerStyler method forwards as is; the WithRefresh forms carry a flag whose
     * effect on redrawing lives in the delegate.
     */
    @Override
    public void setStandard(int standard) {
        delegate.setStandard(standard);
    }

    @Override
    public void setStandardWithRefresh(int standard, boolean refresh) {
        delegate.setStandardWithRefresh(standard, refresh);
    }

    @Override
    public void setRatio(float ratio) {
        delegate.setRatio(ratio);
    }

    @Override
    public void setRatioWithRefresh(float ratio, boolean refresh) {
        delegate.setRatioWithRefresh(ratio, refresh);
    }

    @Override
    public void setBorderColor(int borderColor) {
        delegate.setBorderColor(borderColor);
    }

    @Override
    public void setBorderColorWithRefresh(int borderColor, boolean refresh) {
        delegate.setBorderColorWithRefresh(borderColor, refresh);
    }

    @Override
    public void setBorderWidth(int borderWidth) {
        delegate.setBorderWidth(borderWidth);
    }

    @Override
    public void setBorderWidthWithRefresh(int borderWidth, boolean refresh) {
        delegate.setBorderWidthWithRefresh(borderWidth, refresh);
    }

    @Override
    public void setBgColor(int bgColor) {
        delegate.setBgColor(bgColor);
    }

    @Override
    public void setBgColorWithRefresh(int bgColor, boolean refresh) {
        delegate.setBgColorWithRefresh(bgColor, refresh);
    }

    @Override
    public void setClip(boolean clip) {
        delegate.setClip(clip);
    }

    @Override
    public void setClipWithRefresh(boolean clip, boolean refresh) {
        delegate.setClipWithRefresh(clip, refresh);
    }

    /**
     * Gradient colour arrays reach the delegate by reference, so their length and null rules are
     * enforced there.
     */
    @Override
    public void setBgGradientColor(int[] bgGradientColor) {
        delegate.setBgGradientColor(bgGradientColor);
    }

    @Override
    public void setBgGradientColorWithRefresh(int[] bgGradientColor, boolean refresh) {
        delegate.setBgGradientColorWithRefresh(bgGradientColor, refresh);
    }

    @Override
    public void setRoundRadius(int roundRadius) {
        delegate.setRoundRadius(roundRadius);
    }

    @Override
    public void setRoundRadiusWithRefresh(int roundRadius, boolean refresh) {
        delegate.setRoundRadiusWithRefresh(roundRadius, refresh);
    }

    /**
     * Int-array overload of setRoundRadius; pass an array with a refresh flag through
     * setRoundRadiusArrayWithRefresh, not setRoundRadiusWithRefresh.
     */
    @Override
    public void setRoundRadius(int[] roundRadius) {
        delegate.setRoundRadius(roundRadius);
    }

    @Override
    public void setRoundRadiusArrayWithRefresh(int[] roundRadius, boolean refresh) {
        delegate.setRoundRadiusArrayWithRefresh(roundRadius, refresh);
    }

    /**
     * Press settings come without WithRefresh forms.
     */
    @Override
    public void setCanPress(boolean canPress) {
        delegate.setCanPress(canPress);
    }

    @Override
    public void setPressColor(int pressColor) {
        delegate.setPressColor(pressColor);
    }

    @Override
    public void setPressAlpha(int pressAlpha) {
        delegate.setPressAlpha(pressAlpha);
    }

    @Override
    public void setShowShadow(boolean showShadow) {
        delegate.setShowShadow(showShadow);
    }

    @Override
    public void setShowShadowWithRefresh(boolean showShadow, boolean refresh) {
        delegate.setShowShadowWithRefresh(showShadow, refresh);
    }

    @Override
    public void setShadowWidth(int shadowWidth) {
        delegate.setShadowWidth(shadowWidth);
    }

    @Override
    public void setShadowWidthWithRefresh(int shadowWidth, boolean refresh) {
        delegate.setShadowWidthWithRefresh(shadowWidth, refresh);
    }

    @Override
    public void setShadowColor(int shadowColor) {
        delegate.setShadowColor(shadowColor);
    }

    @Override
    public void setShadowColorWithRefresh(int shadowColor, boolean refresh) {
        delegate.setShadowColorWithRefresh(shadowColor, refresh);
    }

    @Override
    public void setBorderGradientColor(int[] borderGradientColor) {
        delegate.setBorderGradientColor(borderGradientColor);
    }

    @Override
    public void setBorderGradientColorWithRefresh(int[] borderGradientColor, boolean refresh) {
        delegate.setBorderGradientColorWithRefresh(borderGradientColor, refresh);
    }

    /**
     * Border gradient direction is set apart from the background one below; both are plain ints
     * the delegate interprets.
     */
    @Override
    public void setBorderGradientDirection(int gradientDirection) {
        delegate.setBorderGradientDirection(gradientDirection);
    }

    @Override
    public void setBorderGradientDirectionWithRefresh(int gradientDirection, boolean refresh) {
        delegate.setBorderGradientDirectionWithRefresh(gradientDirection, refresh);
    }

    @Override
    public void setBgGradientDirection(int gradientDirection) {
        delegate.setBgGradientDirection(gradientDirection);
    }

    @Override
    public void setBgGradientDirectionWithRefresh(int gradientDirection, boolean refresh) {
        delegate.setBgGradientDirectionWithRefresh(gradientDirection, refresh);
    }
}
