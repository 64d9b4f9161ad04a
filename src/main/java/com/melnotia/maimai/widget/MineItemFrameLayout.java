/*
 * A FrameLayout for a list item that finds its content PowerLinearLayout and icon ImageView among
 * its direct children once inflation ends, then on every measure sizes itself and the icon to the
 * content's height plus 20 dp.
 */
package com.melnotia.maimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;

public class MineItemFrameLayout extends FrameLayout {
    private PowerLinearLayout contentLayout;

    private ImageView iconView;

    public MineItemFrameLayout(Context context) {
        super(context);
    }

    public MineItemFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineItemFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are scanned; if several children share a type, the last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PowerLinearLayout) {
                contentLayout = (PowerLinearLayout) getChildAt(i);
            } else if (getChildAt(i) instanceof ImageView) {
                iconView = (ImageView) getChildAt(i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no content child, or before the content has a measured height, the size from
        // FrameLayout's own measure is kept.
        if (contentLayout != null && contentLayout.getMeasuredHeight() > 0) {
            // For example, content measured at 100 px gives 100 px plus 20 dp converted to pixels.
            int h = contentLayout.getMeasuredHeight() + ResourceUtils.dip2px(getContext(), 20.0F);
            if (iconView != null) {
                // The icon gets the same height through its layout params, and the width stays
                // whatever size the parent offered.
                iconView.getLayoutParams().height = h;
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
        }
    }
}
