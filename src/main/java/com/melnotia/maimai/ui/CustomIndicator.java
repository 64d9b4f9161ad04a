/*
 * Draws a row of equal rounded bars, one per page, and a highlight bar of the same width that
 * slides between them as pages scroll. The caller sets the public fields: count, widths, spacing,
 * height, radius, colours and interpolator. layoutItems turns them into RTLRectF slots on each
 * layout and data change, and mCurrentX holds the highlight's start edge. onPageScrolled moves
 * that edge between two slots, and onDraw paints the slots and then the highlight. In
 * right-to-left layouts the slots run from the right edge leftward.
 */
package com.melnotia.maimai.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.melnotia.maimai.utils.RtlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 直线形ViewPager指示器
 */
public class CustomIndicator extends View implements net.lucode.hackware.magicindicator.u2bb.u2bb_2 {
    public int mHeight;
    public int mRadius;
    public int mIndicatorColor;
    public int mItemCount;
    public int mSpacing;

    public int mItemWidth;

    private boolean mRtl;

    public int mNormalColor;
    private int mSelectedPosition;
    private float mCurrentX;
    public Interpolator mInterpolator = new LinearInterpolator();
    private Paint mIndicatorPaint;
    private Paint mItemPaint;
    private List<RTLRectF> mItemRects;
    private boolean mFollowTouch;

    public CustomIndicator(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mItemRects = new ArrayList<>();
        mRadius = 0;
        mFollowTouch = true;
        mRtl = RtlUtil.isRtlLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A positive mHeight overrides the height spec; it is also the bottom of every bar.
        if (mHeight > 0) {
            sizeHeight = mHeight;
        }
        setMeasuredDimension(measureSize(widthMeasureSpec), sizeHeight);
    }

    private int measureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED || specMode == MeasureSpec.AT_MOST) {
            // For example, 3 items 20 wide with spacing 8 give 3*20 + 2*8 = 76.
            result = mItemCount * mItemWidth + (mItemCount - 1) * mSpacing; //要保证间隔一致,宽度没有padding
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mIndicatorPaint.setColor(mIndicatorColor);
        mItemPaint.setColor(mNormalColor);

        // draw items
        drawItems(canvas);

        // draw indicator
        drawIndicator(canvas);
    }

    private void drawItems(Canvas canvas) {
        mItemPaint.setStyle(Paint.Style.FILL);

        int itemCount = mItemRects.size();
        for (int i = 0; i < itemCount; i++) {
            RTLRectF rectF = mItemRects.get(i);
            canvas.drawRoundRect(rectF, mRadius, mRadius, mItemPaint);
        }
    }

    private void drawIndicator(Canvas canvas) {
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        if (mItemRects.size() > 0) {
            if (mRtl) {
                // In RTL mCurrentX is the right edge, so the bar extends leftward by mItemWidth;
                // RTLRectF puts the edges back in order.
                RTLRectF rect = new RTLRectF(mCurrentX, getPaddingTop(),
                        mCurrentX - mItemWidth, mHeight);
                canvas.drawRoundRect(rect, mRadius, mRadius, mIndicatorPaint);
            } else {
                RTLRectF rect = new RTLRectF(mCurrentX, getPaddingTop(), mCurrentX + mItemWidth,
                        mHeight);
                canvas.drawRoundRect(rect, mRadius, mRadius, mIndicatorPaint);
            }
        }
    }

    private void layoutItems() {
        mItemRects.clear();
        // With one or zero items no slots are built, so neither slots nor highlight are drawn.
        if (mItemCount > 1) {
            int start = 0;
            if (mRtl) {
                start = getMeasuredWidth();
            }
            for (int i = 0; i < mItemCount; i++) {
                RTLRectF rectF = null;
                if (mRtl) {
                    // In a 76-pixel view with width 20 and spacing 8, RTL slots start at 76, 48
                    // and 20.
                    rectF = new RTLRectF(start, getPaddingTop(), start - mItemWidth, mHeight);
                    start = start - mItemWidth - mSpacing;
                } else {
                    rectF = new RTLRectF(start, getPaddingTop(), start + mItemWidth, mHeight);
                    start = start + mItemWidth + mSpacing;
                }
                mItemRects.add(rectF);
            }
            // mSelectedPosition must be below mItemCount or get throws; this snaps the highlight
            // back to the selected slot after every relayout.
            mCurrentX = mItemRects.get(mSelectedPosition).getStart();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!mFollowTouch) {
            return;
        }
        if (mItemRects.isEmpty()) {
            return;
        }
        // Both positions are clamped to the last slot, so the final page's offset never reads past
        // the end.
        position = Math.min(mItemRects.size() - 1, position);
        int nextPosition = Math.min(mItemRects.size() - 1, position + 1);
        RTLRectF current = mItemRects.get(position);
        RTLRectF next = mItemRects.get(nextPosition);
        // With slot starts 0, 28 and 56, position 1 at offset 0.5 under the linear interpolator
        // gives 28 + 28*0.5 = 42.
        mCurrentX = current.getStart() + (next.getStart() - current.getStart())
                * mInterpolator.getInterpolation(positionOffset);
        postInvalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // The stored position is what layoutItems uses to place the highlight when slots are
        // rebuilt.
        mSelectedPosition = position;
        if (!mFollowTouch) {
            mCurrentX = mItemRects.get(position).getStart();
            postInvalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutItems();
    }

    @Override
    public void notifyDataSetChanged() {
        // Slots are rebuilt at once with the current measured width. requestLayout then lets the
        // width be measured again for a new count, after which onLayout rebuilds the slots.
        layoutItems();
        requestLayout();
        postInvalidate();
    }

    @Override
    public void onAttachToMagicIndicator() {

    }

    @Override
    public void onDetachFromMagicIndicator() {

    }
}
