/*
 * Holder base whose bindItem, called from PTBaseAdapter.convert, stores the adapter's context
 * before calling fillItem, so subclass implementations of fillItem can use context.
 */
package com.melnotia.maimai.base;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * ViewHolder基类
 */

public abstract class PTViewHolder<T> extends BaseViewHolder {
    protected Context context;

    public PTViewHolder(View view) {
        super(view);
    }

    public final void bindItem(Context context, T item) {
        this.context = context;
        fillItem(item);
    }

    public abstract void fillItem(T item);
}
