/*
 * Adds the styling, sizing and press behaviour of a PowerViewDelegate to a RelativeLayout, holding
 * the delegate in one field. The constructors build it and have it load XML attributes. From then
 * on, measure, layout, draw and touch each call the delegate before or after RelativeLayout's own
 * step. All PowerStyler setters simply forward their arguments, refresh flags included, to the
 * delegate.
 */
package com.melnotia.maimai.ui.widget.powerful;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PowerRelativeLayout extends RelativeLayout implements PowerStyler {

    /**
     * Assigned once during construction; no override checks it for null, so construction must
     * complete before the framework calls them.
     */
    private PowerViewDelegate delegate;

    /**
     * Without XML, attrs reaches loadAttributes as null.
     */
    public PowerRelativeLayout(Context context) {
        super(context);
        initDelegate(context, null, 0, 0);
    }

    public PowerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDelegate(context, attrs, 0, 0);
    }

    public PowerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDelegate(context, attrs, defStyleAttr, 0);
    }

    /**
     * All constructors call this after super, so the delegate is tied to an already built
     * RelativeLayout when it reads context and attrs.
     */
    private void initDelegate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        delegate = new PowerViewDelegate(this);
        delegate.loadAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement uses the delegate's specs instead of the given ones: width from index 0,
        // height from index 1.
        int[] specs = delegate.resolveMeasureSpecs(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout positions its children first; only then does the delegate receive the new
        // bounds.
        super.onLayout(changed, l, t, r, b);
        delegate.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order decides layering: border and background under RelativeLayout's drawing, press
        // overlay over it.
        delegate.drawBorderAndBackground(canvas);
        super.onDraw(canvas);
        delegate.drawPressOverlay(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the delegate first; the result returned to the framework comes from
        // RelativeLayout alone.
        delegate.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Each setter here has a plain and a WithRefresh form that both forward as is; the delegate
     * alone decides when a change repaints.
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
     * Gradient colour arrays pass by reference to the delegate, which handles any length or null
     * rule.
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
     * Array form of setRoundRadius; its refresh variant is setRoundRadiusArrayWithRefresh, a name
     * distinct from the int version's.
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
     * setCanPress, setPressColor and setPressAlpha have no WithRefresh variants.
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

    /**
     * The shadow is configured through three separate values: whether it shows, its width and its
     * colour.
     */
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
     * Border and background gradient directions are kept apart as two plain ints whose meaning the
     * delegate defines.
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
