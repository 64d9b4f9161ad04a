/*
 * Binds one big-winner record per row: createTime is shown as day, month and time, the stake as
 * paid, and the gold with a plus sign on wins.
 */
package com.melnotia.maimai.bigwinner.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.bigwinner.R;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRecord;
import com.melnotia.maimai.utils.DateTimeUtils;

/**
 * Rows of the user's big-winner rounds: time, stake paid and gold won.
 */
public final class RecordAdapter extends PTBaseAdapter<BigWinnerRecord, BaseViewHolder> {

    public RecordAdapter() {
        super(R.layout.bigwin_item_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, BigWinnerRecord item) {
        super.convert(helper, item);
        // Null rows are skipped after the base binding has run.
        if (helper == null || item == null) {
            return;
        }
        // Seconds times 1000 gives the milliseconds the formatter takes; createTime is a long, so
        // the product does not overflow.
        helper.setText(R.id.tv_time, DateTimeUtils.formatMillisWithPattern(item.createTime * 1000, DateTimeUtils.DAY_MONTH_TIME_FORMAT));
        helper.setText(R.id.tv_price, String.valueOf(item.consumeAmount));
        // Only wins get the plus sign: a win of 500 shows "+500", and otherwise the amount shows
        // unchanged.
        helper.setText(R.id.tv_amount, (item.win ? "+" : "") + item.amount);
    }
}
