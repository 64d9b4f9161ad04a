package com.melnotia.maimai.luckynumber.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melnotia.maimai.ui.widget.BaseCoinSelectLayout;

/**
 * The row of stakes a lucky-number player picks from: picking one places that bet (the listener
 * decides), onCheck can refuse the pick.
 */
public class CoinSelectLayout extends BaseCoinSelectLayout {
    private OnSelectListener onSelectListener;

    public CoinSelectLayout(Context context) {
        super(context);
    }

    public CoinSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    @Override
    protected boolean canPick(int coin) {
        return onSelectListener == null || onSelectListener.onCheck();
    }

    @Override
    protected void onPick(int coin) {
        if (onSelectListener != null) {
            onSelectListener.onSelect(coin);
        }
    }

    public interface OnSelectListener {
        boolean onCheck();

        void onSelect(int coin);
    }
}
