/*
 * A title bar that inflates the head_view layout into itself and sets it up from XML attributes.
 * These cover title text and color, an optional back button that finishes the hosting
 * BaseActivity, an optional right image button, optional right text, a divider line and a
 * background color. The constructor reads every attribute before bindViews applies them to the
 * inflated children, and the setters change those children afterwards. Only the constructor taking
 * attributes is declared.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melnotia.maimai.base.BaseActivity;

import tv.master.common.R;

/**
 * 自定义标题头部导航按钮
 */
public class HeadView extends RelativeLayout {

    private RelativeLayout titleBar;
    private TextView titleView;
    private ImageButton backButton;
    private View lineView;

    private String titleText;
    private int titleColor;
    /**
     * Right-text color; 0, the default, makes the right text use titleColor instead.
     */
    private int rightColor;

    private boolean canBack;
    private int backImgRes;

    private ImageButton rightButton;
    private ImageButton rightButtonSecond;
    private int rightImgRes;

    private TextView rightMoreText;
    private String rightText;

    private boolean showLine;

    private int bgColor;

    private LinearLayout rightContainer;

    /**
     * Inflation comes first because bindViews looks up children of head_view. The TypedArray is
     * recycled in finally even if bindViews throws.
     */
    public HeadView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.head_view, this);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.HeadView, 0, 0);
        try {
            titleText = a.getString(R.styleable.HeadView_titleText);
            titleColor = a.getColor(R.styleable.HeadView_titleColor, Color.parseColor("#333333"));
            canBack = a.getBoolean(R.styleable.HeadView_canBack, false);
            backImgRes = a.getResourceId(R.styleable.HeadView_backImg, R.drawable.icon_back_normal_black);
            // A rightImg of 0, the default, leaves rightButton unresolved.
            rightImgRes = a.getResourceId(R.styleable.HeadView_rightImg, 0);
            rightText = a.getString(R.styleable.HeadView_rightText);
            showLine = a.getBoolean(R.styleable.HeadView_showLine, false);
            rightColor = a.getColor(R.styleable.HeadView_rightColor, 0);
            bgColor = a.getColor(R.styleable.HeadView_bgColor, Color.parseColor("#FFFFFF"));
            bindViews();
        } finally {
            a.recycle();
        }
    }

    /**
     * The second right button is looked up in bindViews but never configured here; this getter is
     * the only access to it.
     */
    public ImageButton getRightImgSecond() {
        return rightButtonSecond;
    }

    private void bindViews() {
        setBackgroundColor(bgColor);
        // 头部布局
        titleBar = findViewById(R.id.comm_head);

        titleView = findViewById(R.id.comm_title_tv);
        titleView.setTextColor(titleColor);
        titleView.setText(titleText);

        // 返回按钮
        backButton = findViewById(R.id.comm_back_btn);
        lineView = findViewById(R.id.head_line);
        backButton.setVisibility(canBack ? VISIBLE : GONE);
        backButton.setImageResource(backImgRes);
        rightButtonSecond = findViewById(R.id.comm_right_btn2);
        rightContainer = findViewById(R.id.right_container);

        // The click handler casts the context to BaseActivity, so a HeadView whose context is
        // anything else throws ClassCastException on a back click.
        if (canBack) {
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getContext()).finish(true);
                }
            });
        }

        // rightButton is only looked up when rightImg is set. Otherwise it stays null: setRightImg
        // and setRightImgAction return without effect.
        if (rightImgRes != 0){
            rightButton = findViewById(R.id.comm_right_btn);
            rightButton.setVisibility(VISIBLE);
            rightButton.setImageResource(rightImgRes);
        }

        // The right text's visibility is set only when rightText is non-empty; otherwise the value
        // from the layout stands.
        rightMoreText = findViewById(R.id.comm_right_more);
        if(!TextUtils.isEmpty(rightText)) {
            rightMoreText.setVisibility(VISIBLE);
            rightMoreText.setText(rightText);
        }
        // A rightColor of 0 falls back to the title color.
        if(rightColor == 0) {
            rightMoreText.setTextColor(titleColor);
        } else {
            rightMoreText.setTextColor(rightColor);
        }
        if(showLine) {
            lineView.setVisibility(VISIBLE);
        } else {
            lineView.setVisibility(GONE);
        }
    }

    public void setTitleText(String title){
        this.titleText = title;
        titleView.setText(title);
    }

    public void setTitleColor(int color){
        this.titleColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * Passing 0 hides the button. Any call does nothing when no rightImg was set at construction.
     */
    public void setRightImg(int rightImgRes) {
        if (rightButton == null) {
            return;
        }
        if (rightImgRes == 0) {
            rightButton.setVisibility(GONE);
        } else {
            rightButton.setVisibility(VISIBLE);
            rightButton.setImageResource(rightImgRes);
        }
    }

    public void setRightImgAction(OnClickListener listener) {
        if (rightButton == null) {
            return;
        }
        rightButton.setOnClickListener(listener);
    }

    /**
     * Shows the right text whatever its earlier visibility was.
     */
    public void setRightTv(String text){
        rightMoreText.setVisibility(VISIBLE);
        rightMoreText.setText(text);
    }

    public void setRightTvEnable(boolean isEnable){
        rightMoreText.setEnabled(isEnable);
    }

    public void setRightTvAction(OnClickListener listener){
        rightMoreText.setOnClickListener(listener);
    }

    /**
     * Replaces the default finish listener, but only while canBack is true; with canBack false the
     * listener is ignored.
     */
    public void setBackListener(OnClickListener listener){
        if (canBack){
            backButton.setOnClickListener(listener);
        }
    }

    /**
     * Only toggles visibility. Turning back on later does not attach the finish listener, which
     * exists only when canBack was true at construction, but setBackListener can attach one
     * afterwards.
     */
    public void setCanBack(boolean canBack){
        this.canBack = canBack;
        if (backButton != null){
            backButton.setVisibility(canBack ? VISIBLE : GONE);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setLine(int visibility) {
        lineView.setVisibility(visibility);
    }

    /**
     * Expects a color resource id resolved through ContextCompat, whereas the bgColor attribute
     * holds a color value.
     */
    public void setHeadBg(int colorId) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void setBackImg(int resId) {
        backButton.setImageResource(resId);
    }

    /**
     * Returns the right_container found in bindViews; nothing in this class adds children to it.
     */
    public LinearLayout getRightContainer() {
        return rightContainer;
    }
}
