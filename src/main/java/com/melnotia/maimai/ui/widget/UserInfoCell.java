/*
 * Two-line info cell that inflates its layout, fills title and content from XML attributes, and
 * can recolor the content text. The setters change the child views directly, while the fields hold
 * only the values read at construction. setContent also resets the content color to a fixed
 * resource color, which overrides any color set earlier.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import tv.master.common.R;

public class UserInfoCell extends LinearLayout {

    private TextView titleView;
    private TextView contentView;

    private String title;
    private String content;
    /**
     * Zero means no color was given and is never applied, so a color whose int value is 0 cannot
     * be set through the attribute or setContentColor.
     */
    private int contentColor;

    public UserInfoCell(Context context) {
        super(context);
        initView(context, null);
    }

    public UserInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public UserInfoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.user_info_cell_layout, this);
        // Runs after inflate but before the views are filled, so its fields are ready for setText
        // below. With no attrs they stay null and both text views show empty text.
        parseAttributes(attrs);

        titleView = (TextView) findViewById(R.id.info_cell_title);
        contentView = (TextView) findViewById(R.id.info_cell_content_text);

        titleView.setText(title);
        contentView.setText(content);
        if (contentColor != 0) {
            contentView.setTextColor(contentColor);
        }
    }

    private void parseAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        final Context ctx = getContext();
        TypedArray a = null;
        try {
            a = ctx.obtainStyledAttributes(attrs, R.styleable.UserInfoCell);
            title = a.getString(R.styleable.UserInfoCell_infoTitle);
            content = a.getString(R.styleable.UserInfoCell_infoContent);
            contentColor = a.getColor(R.styleable.UserInfoCell_infoContentTextColor, 0);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public void setContentColor(@ColorInt int color) {
        if (color != 0) {
            contentView.setTextColor(color);
        }
    }


    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setContent(String content) {
        if (contentView != null) {

            try {
                contentView.setText(content);
            } catch (Throwable e) {
            }
            // Because this line replaces the color, calling setContentColor before setContent has
            // no lasting effect.
            contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_222222));
        }
    }
}
