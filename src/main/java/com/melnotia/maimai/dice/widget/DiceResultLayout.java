/*
 * A frame holding one centred TextView, built in code, that shows the text of the last round's
 * outcome. setData hides the whole frame when there is no result or no detail, and shows it
 * otherwise. The text comes from BetDiceConfig.transferBet.
 */
package com.melnotia.maimai.dice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnotia.maimai.dice.bean.BetDiceConfig;
import com.melnotia.maimai.dice.bean.DiceInfo;
import com.melnotia.maimai.dice.bean.DiceResult;

/**
 * Shows the last round's result (its kind and point total) beside the table; hidden while a
 * round has none.
 */
public class DiceResultLayout extends FrameLayout {
    private final TextView resultTv;

    public DiceResultLayout(Context context) {
        // Delegates so that both constructors build the TextView.
        this(context, null);
    }

    public DiceResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        resultTv = new TextView(context);
        resultTv.setGravity(Gravity.CENTER);
        addView(resultTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * @param state the round's state (DiceFragment.STATE_*)
     */
    public void setData(DiceInfo info, int state) {
        // A null info is treated the same as a round without a result.
        DiceResult result = info != null ? info.result : null;
        if (result == null || result.resultDetail == null) {
            // The text is cleared as well as the frame hidden.
            resultTv.setText("");
            setVisibility(GONE);
            return;
        }
        // For example, result 1 with 7 points shows "SMALL 7".
        resultTv.setText(BetDiceConfig.transferBet(result.resultDetail));
        setVisibility(VISIBLE);
    }
}
