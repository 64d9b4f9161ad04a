/*
 * Gives a FrameLayout the styling, sizing and press behaviour held by a PowerViewDelegate, which
 * every override and setter reaches through one field. Construction builds the delegate and loads
 * XML attributes into it. After that, the measure, layout, draw and touch callbacks each give the
 * delegate its turn at a fixed point around the FrameLayout's own work. The PowerStyler setters
 * add no logic and pass each argument, refresh flags included, straight to the delegate.
 */
package com.melnotia.maimai.ui.widget.powerful;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PowerFrameLayout extends FrameLayout implements PowerStyler {

    /**
     * Set once by initDelegate during construction and never replaced; the overrides below use it
     * without a null check.
     */
    private PowerViewDelegate delegate;

    /**
     * With no XML, loadAttributes receives null attrs.
     */
    public PowerFrameLayout(Context context) {
        super(context);
        initDelegate(context, null, 0, 0);
    }

    public PowerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDelegate(context, attrs, 0, 0);
    }

    public PowerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDelegate(context, attrs, defStyleAttr, 0);
    }

    /**
     * Shared by all three constructors, each of which calls it only after super, so the delegate
     * is bound to a built view before it reads attributes from context and attrs.
     */
    private void initDelegate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        delegate = new PowerViewDelegate(this);
        delegate.loadAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The delegate returns replacement specs, width at index 0 and height at index 1, so it
        // can change the size FrameLayout measures itself and its children against.
        int[] specs = delegate.resolveMeasureSpecs(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super runs first so children are already placed when the delegate sees the final bounds.
        super.onLayout(changed, left, top, right, bottom);
        delegate.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Call order sets stacking: delegate painting from drawBorderAndBackground lies under the
        // FrameLayout's own drawing, and drawPressOverlay paints last, over both.
        delegate.drawBorderAndBackground(canvas);
        super.onDraw(canvas);
        delegate.drawPressOverlay(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delegate sees each event before the framework; anything handleTouchEvent returns is
        // dropped, so consumption depends only on FrameLayout's onTouchEvent.
        delegate.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Every setter pairs a plain form with a WithRefresh form and forwards both unchanged; whether
     * a change redraws or remeasures is decided inside the delegate.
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
     * The array reference goes to the delegate unchanged, so any length or null handling happens
     * there.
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
     * Array overload; its refresh variant has the distinct name setRoundRadiusArrayWithRefresh, so
     * use that name when passing an array with a flag.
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
     * The three press setters have no WithRefresh form.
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

    /**
     * Border and background gradient directions go through separate setters, each a plain int
     * whose meaning the delegate defines.
     */
    @Override
    public void setBorderGradientColor(int[] borderGradientColor) {
        delegate.setBorderGradientColor(borderGradientColor);
    }

    @Override
    public void setBorderGradientColorWithRefresh(int[] borderGradientColor, boolean refresh) {
        delegate.setBorderGradientColorWithRefresh(borderGradientColor, refresh);
    }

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
