/*
 * A horizontal row of five star images used as a rating control. Star size, gap, initial count and
 * the two drawables come from XML attributes. Without them it falls back to 20dp stars, 15dp gaps,
 * zero filled and built-in drawables. The stars are created in onFinishInflate, and setEnableCount
 * and setItemSizeAndDivider change only children that already exist. A star click fills stars up
 * to and including the tapped one and reports the new count to the listener.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnotia.maimai.common.util.ResourceUtils;

import tv.master.common.R;

public class FiveStarLayout extends LinearLayout {

    private final int starCount = 5;

    private int itemSize;
    private int itemDivider;
    /**
     * Number of leading stars drawn with enableDrawable; it is not bounded, so any value of 5 or
     * more fills every star and 0 or less fills none.
     */
    private int enableCount;

    private Drawable enableDrawable;
    private Drawable disableDrawable;

    private OnStarClickListener onItemClickListener;

    public FiveStarLayout(Context context) {
        super(context);

        readAttributes(context, null);
    }

    public FiveStarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public FiveStarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Defaults are set before reading attributes so each getter has a fallback; the
        // constructor without attributes keeps them.
        itemDivider = ResourceUtils.dpToPx(context, 15.0F);
        itemSize = ResourceUtils.dpToPx(context, 20.0F);
        enableCount = 0;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FiveStarLayout);

            itemSize = typedArray.getDimensionPixelOffset(R.styleable.FiveStarLayout_starItemSize, itemSize);
            itemDivider = typedArray.getDimensionPixelOffset(R.styleable.FiveStarLayout_starItemDivider, itemDivider);
            enableCount = typedArray.getInteger(R.styleable.FiveStarLayout_starEnableCount, enableCount);

            enableDrawable = typedArray.getDrawable(R.styleable.FiveStarLayout_starEnableDrawable);
            disableDrawable = typedArray.getDrawable(R.styleable.FiveStarLayout_starDisableDrawable);

            typedArray.recycle();
        }

        // A drawable that is missing, because there are no attrs or the attribute is unset, falls
        // back to the shared resource.
        if (enableDrawable == null) {
            enableDrawable = ResourceUtils.getDrawable(R.drawable.ic_star_enable);
        }

        if (disableDrawable == null) {
            disableDrawable = ResourceUtils.getDrawable(R.drawable.ic_star_disable);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Clears any children declared in XML so the row holds only the generated stars.
        removeAllViews();

        for (int i = 0; i < starCount; i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            // Only the gaps between stars get a margin; the last star has none.
            if (i != starCount - 1) {
                layoutParams.setMarginEnd(itemDivider);
            }

            if (i < enableCount) {
                imageView.setImageDrawable(enableDrawable);
            } else {
                imageView.setImageDrawable(disableDrawable);
            }

            addView(imageView, layoutParams);

            // The tag carries the star's zero-based position for the click handler.
            imageView.setTag(i);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, clicks change nothing; tapping the third star (tag 2)
                    // sets the count to 3 and reports 3.
                    if (onItemClickListener != null) {
                        setEnableCount((int) v.getTag() + 1);
                        onItemClickListener.onStarClick(v, enableCount);
                    }
                }
            });
        }
    }

    public void setItemSizeAndDivider(int itemSize, int itemDivider) {
        this.itemSize = itemSize;
        this.itemDivider = itemDivider;

        // Updates each star's params in place; the last child's margin is left as it was, so it
        // keeps no gap after inflation.
        int childCount = getChildCount();
        LayoutParams layoutParams = null;
        View itemStar = null;
        for (int i = 0; i < childCount; i++) {
            itemStar = getChildAt(i);

            if (!(itemStar instanceof ImageView)) {
                continue;
            }

            layoutParams = (LayoutParams) ((ImageView) itemStar).getLayoutParams();
            layoutParams.width = this.itemSize;
            layoutParams.height = this.itemSize;
            if (i != childCount - 1) {
                layoutParams.setMarginEnd(this.itemDivider);
            }

            ((ImageView) itemStar).setLayoutParams(layoutParams);
        }
    }

    public void setEnableCount(int enableCount) {
        this.enableCount = enableCount;

        int childCount = getChildCount();
        View itemStar = null;
        for (int i = 0; i < childCount; i++) {
            itemStar = getChildAt(i);

            // Positions are child indices, so a non-image child still takes one slot of the count.
            if (!(itemStar instanceof ImageView)) {
                continue;
            }

            if (i < this.enableCount) {
                ((ImageView) itemStar).setImageDrawable(enableDrawable);
            } else {
                ((ImageView) itemStar).setImageDrawable(disableDrawable);
            }
        }
    }

    public int getEnableCount() {
        return enableCount;
    }

    public void setOnItemClickListener(OnStarClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnStarClickListener{

        void onStarClick(View starView, int fillCount);
    }
}
