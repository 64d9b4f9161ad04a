/*
 * Result badge for the vegetable game: a horizontal row holding an image and a name, built in
 * code. setData fills it from the item that the info's result names, found by foodId through
 * VegetableManager.
 */
package com.melnotia.maimai.vegetable.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.vegetable.VegetableManager;
import com.melnotia.maimai.vegetable.bean.Vegetable;
import com.melnotia.maimai.vegetable.bean.VegetableInfo;

/**
 * Shows the item the last round came out on; hidden while there is no result.
 */
public class VegetableResultLayout extends LinearLayout {
    private final ImageView resultIv;
    private final TextView resultTv;

    public VegetableResultLayout(Context context) {
        this(context, null);
    }

    public VegetableResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        resultIv = new ImageView(context);
        resultTv = new TextView(context);
        addView(resultIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(resultTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param state the round's state (VegetableManager.vegetableState)
     */
    public void setData(VegetableInfo info, int state) {
        // Null info, no result, or a foodId that matches no board item all leave vegetable null.
        Vegetable vegetable = info != null && info.result != null
                ? VegetableManager.Companion.getInstance().findVegetableById(info.result.foodId) : null;
        if (vegetable == null) {
            // GONE rather than INVISIBLE, so the badge takes no space while there is no result.
            setVisibility(GONE);
            return;
        }
        // The views are filled before the badge is made visible, so it never shows an earlier
        // item's image and name together with the new state.
        GlideUtils.loadImage(getContext(), resultIv, vegetable.img);
        resultTv.setText(vegetable.name);
        setVisibility(VISIBLE);
    }
}
