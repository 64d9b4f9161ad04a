/*
 * Text view whose border, background, gradients, corner radii, shadow and press feedback are all
 * kept and applied by a PowerViewDelegate that each constructor builds. Measure specs pass through
 * the delegate before the superclass measures, and layout bounds reach the delegate after the
 * superclass lays out. Drawing places the text between the delegate's border-and-background pass
 * and its press overlay. Every PowerStyler setter, plus a few getters, forwards straight to that
 * delegate, so the delegate must exist before any of them runs.
 */
package com.melnotia.maimai.ui.widget.powerful;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melnotia.maimai.ui.widget.SafeTextView;

public class PowerTextView extends SafeTextView implements PowerStyler {
    /**
     * Holds all styling state. It is assigned in initDelegate, which every constructor calls, so
     * it is set before the framework measures, draws or delivers touches.
     */
    private PowerViewDelegate delegate;

    public PowerTextView(Context context) {
        super(context);
        // A view built in code has no AttributeSet, so null goes to the delegate's attribute
        // loading.
        this.initDelegate(context, null, 0, 0);
    }

    public PowerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initDelegate(context, attrs, 0, 0);
    }

    /**
     * There is no four-argument constructor here, so defStyleRes always reaches initDelegate as 0.
     */
    public PowerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initDelegate(context, attrs, defStyleAttr, 0);
    }

    /**
     * Creates the delegate bound to this view, then has it read the attributes. loadAttributes is
     * called through the newly assigned field, so swapping these two lines would call it on null.
     */
    private void initDelegate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.delegate = new PowerViewDelegate(this);
        this.delegate.loadAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The delegate returns a two-element array with the width spec at index 0 and the height
        // spec at index 1. These replace the incoming specs, so the text is measured against
        // whatever the delegate resolves.
        int[] specsResolved = this.delegate.resolveMeasureSpecs(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specsResolved[0], specsResolved[1]);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Super runs first so the text view finishes its own layout before the delegate receives
        // the new bounds.
        super.onLayout(changed, left, top, right, bottom);
        this.delegate.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order sets the layering: border and background paint first, the text from
        // super.onDraw lands on top of them, and the press overlay is painted last, over the text.
        this.delegate.drawBorderAndBackground(canvas);
        super.onDraw(canvas);
        this.delegate.drawPressOverlay(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delegate sees every event first, but its result is not used. The return value comes
        // from the superclass, so whether the event is consumed follows the superclass's own touch
        // handling.
        this.delegate.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setStandard(int standard) {
        // Each setter from here on only forwards to the delegate. None of them calls invalidate or
        // requestLayout on this view directly.
        this.delegate.setStandard(standard);
    }

    @Override
    public void setStandardWithRefresh(int standard, boolean refresh) {
        this.delegate.setStandardWithRefresh(standard, refresh);
    }

    @Override
    public void setRatio(float ratio) {
        this.delegate.setRatio(ratio);
    }

    @Override
    public void setRatioWithRefresh(float ratio, boolean refresh) {
        this.delegate.setRatioWithRefresh(ratio, refresh);
    }

    @Override
    public void setBorderColor(int borderColor) {
        this.delegate.setBorderColor(borderColor);
    }

    @Override
    public void setBorderColorWithRefresh(int borderColor, boolean refresh) {
        this.delegate.setBorderColorWithRefresh(borderColor, refresh);
    }

    @Override
    public void setBorderWidth(int borderWidth) {
        this.delegate.setBorderWidth(borderWidth);
    }

    @Override
    public void setBorderWidthWithRefresh(int borderWidth, boolean refresh) {
        this.delegate.setBorderWidthWithRefresh(borderWidth, refresh);
    }

    @Override
    public void setBgColor(int bgColor) {
        this.delegate.setBgColor(bgColor);
    }

    @Override
    public void setBgColorWithRefresh(int bgColor, boolean refresh) {
        this.delegate.setBgColorWithRefresh(bgColor, refresh);
    }

    @Override
    public void setClip(boolean clip) {
        this.delegate.setClip(clip);
    }

    @Override
    public void setClipWithRefresh(boolean clip, boolean refresh) {
        this.delegate.setClipWithRefresh(clip, refresh);
    }


    @Override
    public void setBgGradientColor(int[] bgGrandientColor) {
        this.delegate.setBgGradientColor(bgGrandientColor);
    }

    @Override
    public void setBgGradientColorWithRefresh(int[] bgGrandientColor, boolean refresh) {
        this.delegate.setBgGradientColorWithRefresh(bgGrandientColor, refresh);
    }

    @Override
    public void setRoundRadius(int RoundRadius) {
        this.delegate.setRoundRadius(RoundRadius);
    }

    @Override
    public void setRoundRadiusWithRefresh(int RoundRadius, boolean refresh) {
        this.delegate.setRoundRadiusWithRefresh(RoundRadius, refresh);
    }


    @Override
    public void setRoundRadius(int[] circleRadius) {
        this.delegate.setRoundRadius(circleRadius);
    }

    @Override
    public void setRoundRadiusArrayWithRefresh(int[] circleRadius, boolean refresh) {
        this.delegate.setRoundRadiusArrayWithRefresh(circleRadius, refresh);
    }

    @Override
    public void setCanPress(boolean canPress) {
        this.delegate.setCanPress(canPress);
    }

    @Override
    public void setPressColor(int pressStrokeColor) {
        this.delegate.setPressColor(pressStrokeColor);
    }

    @Override
    public void setPressAlpha(int pressAlpha) {
        this.delegate.setPressAlpha(pressAlpha);
    }

    @Override
    public void setShowShadow(boolean showShadow) {
        this.delegate.setShowShadow(showShadow);
    }

    @Override
    public void setShowShadowWithRefresh(boolean showShadow, boolean refresh) {
        this.delegate.setShowShadowWithRefresh(showShadow, refresh);
    }

    @Override
    public void setShadowWidth(int shadowWidth) {
        this.delegate.setShadowWidth(shadowWidth);
    }

    @Override
    public void setShadowWidthWithRefresh(int shadowWidth, boolean refresh) {
        this.delegate.setShadowWidthWithRefresh(shadowWidth, refresh);
    }

    @Override
    public void setShadowColor(int shadowColor) {
        this.delegate.setShadowColor(shadowColor);
    }

    @Override
    public void setShadowColorWithRefresh(int shadowColor, boolean refresh) {
        this.delegate.setShadowColorWithRefresh(shadowColor, refresh);
    }


    @Override
    public void setBorderGradientColor(int[] borderGradientColor) {
        delegate.setBorderGradientColor(borderGradientColor);
    }

    @Override
    public void setBorderGradientColorWithRefresh(int[] borderGradientColor, boolean refresh) {
        delegate.setBorderGradientColorWithRefresh(borderGradientColor, refresh);
    }

    @Override
    public void setBorderGradientDirection(int borderGradientDirection) {
        delegate.setBorderGradientDirection(borderGradientDirection);
    }

    @Override
    public void setBorderGradientDirectionWithRefresh(int borderGradientDirection, boolean refresh) {
        delegate.setBorderGradientDirectionWithRefresh(borderGradientDirection, refresh);
    }

    @Override
    public void setBgGradientDirection(int bgGradientDirection) {
        delegate.setBgGradientDirection(bgGradientDirection);
    }

    @Override
    public void setBgGradientDirectionWithRefresh(int bgGradientDirection, boolean refresh) {
        delegate.setBgGradientDirectionWithRefresh(bgGradientDirection, refresh);
    }

    /**
     * These getters read back the delegate's current values and are not part of PowerStyler.
     */
    public int getBorderColor() {
        return delegate.getBorderColor();
    }

    public int getBorderWidth() {
        return delegate.getBorderWidth();
    }

    public int getBgColor() {
        return delegate.getBgColor();
    }

    /**
     * Returns a float even though every radius setter shown here takes ints.
     */
    public float getRoundRadius() {
        return delegate.getRoundRadius();
    }

    /**
     * The cast truncates toward zero before calling the int overload, so 12.7f becomes 12 and
     * -0.5f becomes 0. This overload is not declared on PowerStyler.
     */
    public void setRoundRadius(float roundRadius) {
        setRoundRadius((int) roundRadius);
    }

}
