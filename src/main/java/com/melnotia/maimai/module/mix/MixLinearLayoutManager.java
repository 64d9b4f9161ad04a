package com.melnotia.maimai.module.mix;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical list layout of the music lists.
 */
public class MixLinearLayoutManager extends LinearLayoutManager {

    public MixLinearLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }
}
