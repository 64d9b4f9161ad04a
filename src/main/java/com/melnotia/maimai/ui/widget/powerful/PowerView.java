/*
 * Plain view with no content of its own, decorated by a PowerViewDelegate with border, background,
 * gradients, rounded corners, shadow and a press overlay. Each of the four constructors builds the
 * delegate and loads attributes. The measure, layout, draw and touch hooks then route through the
 * delegate the same way as in the text view of this package. All PowerStyler setters forward to
 * the delegate without touching this view directly.
 */
package com.melnotia.maimai.ui.widget.powerful;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PowerView extends View implements PowerStyler {
    /**
     * All styling state lives here. initDelegate sets it in every constructor, before the
     * framework can measure, draw or dispatch touches.
     */
    private PowerViewDelegate delegate;

    public PowerView(Context context) {
        super(context);
        // Null attrs, because a view built in code has no XML attribute set to read.
        this.initDelegate(context, null, 0, 0);
    }

    public PowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initDelegate(context, attrs, 0, 0);
    }

    public PowerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initDelegate(context, attrs, defStyleAttr, 0);
    }

    /**
     * Passes defStyleRes to View; this is the only constructor where that value can be nonzero.
     */
    public PowerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initDelegate(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The delegate must be constructed before loadAttributes, which is called on the newly
     * assigned field; reversing the two lines would call it on null.
     */
    private void initDelegate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.delegate = new PowerViewDelegate(this);
        this.delegate.loadAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Index 0 is the width spec and index 1 the height spec. View's default measuring then
        // takes its size from these resolved specs instead of the parent's originals.
        int[] specsResolved = this.delegate.resolveMeasureSpecs(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specsResolved[0], specsResolved[1]);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A plain View has no children to place, so what matters here is the delegate learning the
        // bounds after super returns.
        super.onLayout(changed, left, top, right, bottom);
        this.delegate.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background and border draw first, then any content a subclass draws in super.onDraw,
        // then the press overlay last so it covers everything beneath it.
        this.delegate.drawBorderAndBackground(canvas);
        super.onDraw(canvas);
        this.delegate.drawPressOverlay(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the delegate before the default handling, and the delegate's result
        // is discarded. Whether the event is consumed follows View.onTouchEvent, which depends on
        // the view being clickable.
        this.delegate.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setStandard(int standard) {
        // This setter and every one below it is a one-line pass-through; this class issues no
        // invalidate or requestLayout.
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


    /**
     * The color array is passed straight through to the delegate; this class neither checks its
     * length nor keeps its own reference.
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
    public void setBorderGradientDirection(int borderGradientDirection) {
        delegate.setBorderGradientDirection(borderGradientDirection);
    }

    @Override
    public void setBorderGradientDirectionWithRefresh(int borderGradientDirection, boolean refresh) {
        delegate.setBorderGradientDirectionWithRefresh(borderGradientDirection,refresh);
    }

    @Override
    public void setBgGradientDirection(int bgGradientDirection) {
        delegate.setBgGradientDirection(bgGradientDirection);
    }

    @Override
    public void setBgGradientDirectionWithRefresh(int bgGradientDirection, boolean refresh) {
        delegate.setBgGradientDirectionWithRefresh(bgGradientDirection, refresh);
    }

}
