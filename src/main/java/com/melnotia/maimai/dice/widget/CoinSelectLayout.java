/*
 * Adapts BaseCoinSelectLayout to dice stakes. setData records the player's balance and passes the
 * stake list on. The base class asks isAvailable about stakes and reports a pick through onPick,
 * which is forwarded to the listener.
 */
package com.melnotia.maimai.dice.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melnotia.maimai.dice.bean.DiceInfo;
import com.melnotia.maimai.ui.widget.BaseCoinSelectLayout;

import java.util.List;

/**
 * The row of stakes a dice player picks from. One stake at a time is selected; a stake larger
 * than the balance can't be picked.
 */
public class CoinSelectLayout extends BaseCoinSelectLayout {
    /**
     * Stays at Long.MAX_VALUE until data arrives, so every stake counts as affordable.
     */
    private long balance = Long.MAX_VALUE;
    private OnSelectListener onSelectListener;

    public CoinSelectLayout(Context context) {
        super(context);
    }

    public CoinSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(DiceInfo info, List<Integer> betGoldList) {
        // With no info or no balance there is no limit. A balance of 300 rules out stakes of 500
        // and 1000 and keeps 100.
        balance = info != null && info.balance != null ? info.balance : Long.MAX_VALUE;
        setData(betGoldList);
    }

    public void clearSelect() {
        reset();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    @Override
    protected boolean isAvailable(int coin) {
        // The int stake is widened to long; a stake equal to the balance is allowed.
        return coin <= balance;
    }

    @Override
    protected void onPick(int coin) {
        // A pick made before a listener is set is dropped.
        if (onSelectListener != null) {
            onSelectListener.onSelect(coin);
        }
    }

    public interface OnSelectListener {
        void onSelect(int gold);
    }
}
