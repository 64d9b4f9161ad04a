package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnotia.maimai.ui.glide.GlideUtils;

/**
 * The fan-group member medal beside a user's name: the medal picture from its URL, gone when the
 * user wears none.
 */
public class FansMemberMedalView extends AppCompatImageView {

    public FansMemberMedalView(Context context) {
        super(context);
    }

    public FansMemberMedalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(String medalUrl) {
        if (TextUtils.isEmpty(medalUrl)) {
            setImageDrawable(null);
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        GlideUtils.loadImage(getContext(), this, medalUrl);
    }
}
