/*
 * Builds a settings row from an inflated layout that holds a title, an optional content text, an
 * arrow, a switch and a red dot. Construction inflates the layout, reads XML attributes into
 * fields, then looks up the child views and applies those fields once. Later setters write
 * straight to the child views and leave the fields alone. getSwitch still reads the isSwitch flag
 * captured at construction, so its answer depends only on how the row was declared in XML.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.master.common.R;

public class SettingItemView extends LinearLayout {
    public SettingItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    // 属性值
    private String title;
    /**
     * Set only from XML, and it also gates getSwitch, so rows built in code without attributes
     * always report false.
     */
    private boolean isSwitch;
    /**
     * Defaults to true, so a row built without attributes, or with the attribute absent, shows its
     * arrow.
     */
    private boolean showArrow = true;
    private String content;

    // 其他
    private TextView titleView;
    private SwitchButton switchButton;
    private TextView contentView;
    private ImageView arrowView;
    private View redCircleView;


    /**
     * Order matters here: inflate must come first so findViewById finds the layout's children, and
     * parseAttributes must run before the fields are applied below.
     */
    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.setting_item_layout, this);
        parseAttributes(attrs);
        titleView = findViewById(R.id.setting_title);
        redCircleView = findViewById(R.id.red_circle);
        contentView = findViewById(R.id.setting_content);
        arrowView = findViewById(R.id.setting_arrow);
        switchButton = findViewById(R.id.setting_switch);
        switchButton.setVisibility(isSwitch ? VISIBLE : GONE);

        titleView.setText(title);
        // An empty or missing content attribute leaves whatever text the layout itself defines.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        if (showArrow) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }

    }

    /**
     * Returns early for the code-only constructor and leaves the field defaults. The TypedArray is
     * recycled in finally, so it is released even if reading an attribute throws.
     */
    private void parseAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        final Context ctx = getContext();
        TypedArray a = null;
        try {
            a = ctx.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            title = a.getString(R.styleable.SettingItemView_setTitle);
            content = a.getString(R.styleable.SettingItemView_setContent);
            showArrow = a.getBoolean(R.styleable.SettingItemView_setShowArrow, true);
            isSwitch = a.getBoolean(R.styleable.SettingItemView_isSwitch, false);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 设置开关状态
     *
     * @param isChecked
     */
    public void setSwitch(boolean isChecked) {
        switchButton.setChecked(isChecked);
    }

    public void setSwitchFast(boolean isChecked) {
        switchButton.setCheckedImmediately(isChecked);
    }

    /**
     * Returns false whenever the row was not declared as a switch in XML, even if the button
     * itself is checked.
     */
    public boolean getSwitch() {
        if (!isSwitch || switchButton == null) {
            return false;
        }

        return switchButton.isChecked();
    }

    /**
     * 添加监听器
     *
     * @param listener
     */
    public void setSwitchListener(OnClickListener listener) {
        switchButton.setOnClickListener(listener);
    }

    /**
     * Unlike the constructor path, this always makes the content view visible, even for null or
     * empty text.
     */
    public void setContent(String content) {
        if (contentView != null) {
            contentView.setText(content);
            contentView.setVisibility(VISIBLE);
        }

    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE, and it can hide content that
     * setContent just showed.
     */
    public void setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    public TextView getmTitleView() {
        return titleView;
    }


    public SwitchButton getSwitchButton() {
        return switchButton;
    }

    public void showRedCircle() {
        redCircleView.setVisibility(VISIBLE);
    }

    public void hideRedCircle() {
        redCircleView.setVisibility(GONE);
    }
}
