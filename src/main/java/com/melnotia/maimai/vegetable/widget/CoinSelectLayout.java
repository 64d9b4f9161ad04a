/*
 * Stake picker for the vegetable game. BaseCoinSelectLayout handles the picking and calls onPick,
 * which this class hands on to the single registered SelectListener.
 */
package com.melnotia.maimai.vegetable.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melnotia.maimai.ui.widget.BaseCoinSelectLayout;

/**
 * The row of stakes a vegetable player picks from. One stake at a time is selected.
 */
public class CoinSelectLayout extends BaseCoinSelectLayout {
    private SelectListener selectListener;

    public CoinSelectLayout(Context context) {
        super(context);
    }

    public CoinSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    @Override
    protected void onPick(int coin) {
        // A pick made while no listener is set is dropped, not queued; setting a new listener
        // replaces the old one.
        if (selectListener != null) {
            selectListener.onSelect(coin);
        }
    }

    public interface SelectListener {
        void onSelect(int selected);
    }
}
