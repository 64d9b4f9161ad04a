/*
 * Binds each DiceRecord to a row of dice_item_dialog_record. A row shows the formatted time, the
 * round, the outcome text, the bet text and the stake. It then shows either the win amount or a
 * miss note. Each view is fetched with getViewOrNull and null-checked, so a layout that lacks one
 * just skips that field. BetDiceConfig.transferBet turns bet codes and outcomes into text.
 */
package com.melnotia.maimai.dice.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dice.R;
import com.melnotia.maimai.dice.bean.BetDiceConfig;
import com.melnotia.maimai.dice.bean.DiceRecord;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.DateTimeUtils;

/**
 * The player's dice bets, one row each: time, round, what the round came out as, the bet and the
 * win (or a miss).
 */
public final class DiceRecordAdapter extends PTBaseAdapter<DiceRecord, BaseViewHolder> {
    public DiceRecordAdapter() {
        super(R.layout.dice_item_dialog_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, DiceRecord item) {
        // The base adapter's binding runs before the null guard below.
        super.convert(helper, item);
        if (helper == null || item == null) {
            return;
        }
        TextView tvTime = helper.getViewOrNull(R.id.tv_item_record_time);
        TextView tvRound = helper.getViewOrNull(R.id.tv_item_record_round);
        TextView tvResult = helper.getViewOrNull(R.id.tv_item_record_result);
        TextView tvBet = helper.getViewOrNull(R.id.tv_item_record_bet_result);
        IconTextLayout itlBet = helper.getViewOrNull(R.id.itl_item_record_bet);
        TextView tvWinMsg = helper.getViewOrNull(R.id.tv_item_record_win_msg);
        IconTextLayout itlWin = helper.getViewOrNull(R.id.itl_item_record_win);
        // game time is in seconds, the formatter takes milliseconds
        if (tvTime != null) {
            // For example, a gameTime of 90 becomes 90000 ms. The 1000L keeps the product in long
            // arithmetic.
            tvTime.setText(DateTimeUtils.formatMillisWithPattern(item.gameTime * 1000L, DateTimeUtils.DATE_TIME_FORMAT));
        }
        if (tvRound != null) {
            tvRound.setText(String.valueOf(item.round));
        }
        if (tvResult != null) {
            // A null resultDetail gives an empty string. Result 2 with 15 points gives "BIG 15".
            tvResult.setText(BetDiceConfig.transferBet(item.resultDetail));
        }
        if (tvBet != null) {
            // A bet of 1 shows "SMALL", and a number bet of 8 shows "8".
            tvBet.setText(BetDiceConfig.transferBet(item.bet));
        }
        if (itlBet != null) {
            itlBet.setText(String.valueOf(item.amount));
        }
        // Only a positive win counts as a win; zero or less shows the miss text and hides the win
        // amount. Rows are reused, so both branches set the text, the colour and the visibility.
        // Otherwise a previous row's state would remain.
        if (item.win > 0) {
            if (tvWinMsg != null) {
                tvWinMsg.setText(ResourceUtils.getString(R.string.dice_win));
                tvWinMsg.setTextColor(Color.parseColor("#62788C"));
            }
            if (itlWin != null) {
                itlWin.setVisibility(View.VISIBLE);
                itlWin.setText(String.valueOf(item.win));
            }
        } else {
            if (tvWinMsg != null) {
                tvWinMsg.setText(ResourceUtils.getString(R.string.dice_wrong_bet));
                tvWinMsg.setTextColor(Color.parseColor("#FF6262"));
            }
            if (itlWin != null) {
                itlWin.setVisibility(View.GONE);
            }
        }
    }
}
