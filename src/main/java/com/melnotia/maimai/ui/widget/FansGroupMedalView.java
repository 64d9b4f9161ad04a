package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnotia.maimai.net.model.user.FansGroupMedal;

/**
 * The fan-group medal beside a user: shown when the user has one, gone when not.
 */
public class FansGroupMedalView extends AppCompatImageView {

    public FansGroupMedalView(Context context) {
        super(context);
    }

    public FansGroupMedalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(FansGroupMedal medal) {
        setVisibility(medal != null ? VISIBLE : GONE);
    }
}
