/*
 * A row view that inflates its own child layout, reads an icon, a left label, an optional right
 * label and a checkable flag from XML attributes, and binds them to the inflated views. Callers
 * can later toggle a red dot or replace the right text.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;

/**
 * 我的页面Item
 */
public class MineItemView extends PowerLinearLayout {

    private ImageView icon;
    private TextView leftText;
    private TextView rightText;
    private View redDot;
    private String leftLabel;
    private String rightLabel;
    private int iconResId;
    private boolean checkable;

    public MineItemView(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.view_mine_item, this);
        // Attributes are read by raw index, so 0 to 3 must match the entry order of
        // R.styleable.MineItemView: icon, left label, right label, checkable.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MineItemView, 0, 0);
        try {
            leftLabel = a.getString(1);
            iconResId = a.getResourceId(0, 0);
            rightLabel = a.getString(2);
            checkable = a.getBoolean(3, false);
            // Runs inside try so the array is still recycled if binding throws; it needs the
            // inflate above to have run first.
            bindViews();
        } finally {
            a.recycle();
        }
    }

    private void bindViews() {
        icon = (ImageView) findViewById(R.id.mine_left_iv);
        leftText = (TextView) findViewById(R.id.mine_left_tv);
        rightText = (TextView) findViewById(R.id.mine_right_tv);
        redDot = findViewById(R.id.red_circle);
        leftText.setText(leftLabel);
        icon.setImageResource(iconResId);
        // The right text is shown only when a label is given; otherwise its visibility stays as
        // the layout sets it.
        if (!TextUtils.isEmpty(rightLabel)) {
            rightText.setVisibility(VISIBLE);
            rightText.setText(rightLabel);
        }
    }

    public void showRedDot() {
        if (redDot != null) {
            redDot.setVisibility(VISIBLE);
        }
    }

    public void hideRedDot() {
        if (redDot != null) {
            redDot.setVisibility(GONE);
        }
    }

    public void setRightTv(String text){
        // Null or empty text is ignored, leaving the current right text and its visibility
        // unchanged.
        if(!TextUtils.isEmpty(text) && rightText != null){
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
        }
    }
}
