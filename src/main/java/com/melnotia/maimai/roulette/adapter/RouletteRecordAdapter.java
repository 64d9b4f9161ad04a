/*
 * Binds each RouletteRecord to a row that shows its creation time as "MM/dd HH:mm" and its
 * message. RouletteRecordDialog supplies the list.
 */
package com.melnotia.maimai.roulette.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.roulette.R;
import com.melnotia.maimai.roulette.bean.RouletteRecord;
import com.melnotia.maimai.utils.DateTimeUtils;

public class RouletteRecordAdapter extends PTBaseAdapter<RouletteRecord, BaseViewHolder> {

    public RouletteRecordAdapter() {
        // The adapter starts with no data. Records arrive later through setNewInstance.
        super(R.layout.item_fragment_rouletterecord, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, RouletteRecord item) {
        renderRecord(holder, item);
    }

    protected void renderRecord(BaseViewHolder holder, RouletteRecord item) {
        TextView tv_item_rouletterecord_time = (TextView) holder.getView(R.id.tv_item_rouletterecord_time);
        TextView tv_item_rouletterecord_message = (TextView) holder.getView(R.id.tv_item_rouletterecord_message);
        // createTime holds seconds. Multiplying by the long literal 1000L turns it into
        // milliseconds in long arithmetic, so large values do not overflow int.
        tv_item_rouletterecord_time.setText(DateTimeUtils.formatMillisWithPattern(item.createTime * 1000L, "MM/dd HH:mm"));
        tv_item_rouletterecord_message.setText(item.message);
    }
}
