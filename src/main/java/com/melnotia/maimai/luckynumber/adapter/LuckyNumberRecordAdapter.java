package com.melnotia.maimai.luckynumber.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.luckynumber.R;
import com.melnotia.maimai.luckynumber.bean.LuckyNumberRecord;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.DateTimeUtils;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 4, 0}, bv = {1, 0, 3}, d1 = "\0\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005\u00a2\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0014\u00a8\u0006\t", d2 = {"Lcom/melnotia/maimai/luckynumber/adapter/LuckyNumberRecordAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/luckynumber/bean/LuckyNumberRecord;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "luckynumber_release"})
public final class LuckyNumberRecordAdapter extends PTBaseAdapter {
    public LuckyNumberRecordAdapter() {
        super(R.layout.luckynumber_item_dialog_record);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        convert(helper, (LuckyNumberRecord) item);
    }

    protected void convert(BaseViewHolder helper, LuckyNumberRecord item) {
        super.convert(helper, item);
        TextView tvTime = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_time) : null;
        IconTextLayout bet = helper != null ? (IconTextLayout) helper.getViewOrNull(R.id.itl_bet) : null;
        TextView range = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_range) : null;
        TextView roll = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_roll) : null;
        IconTextLayout win = helper != null ? (IconTextLayout) helper.getViewOrNull(R.id.itl_win) : null;
        TextView failed = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_failed) : null;
        long ts = (item != null ? item.gameTime : 0) * 1000;
        if (tvTime != null) {
            tvTime.setText(DateTimeUtils.formatMillisWithPattern(ts, DateTimeUtils.DATE_TIME_FORMAT));
        }
        if (bet != null) {
            bet.setText(String.valueOf(item != null ? Long.valueOf(item.amount) : null));
        }
        if (range != null) {
            range.setText(String.valueOf(item != null ? item.range : null));
        }
        if (roll != null) {
            roll.setText(String.valueOf(item != null ? Integer.valueOf(item.number) : null));
        }
        if (item == null || !item.win) {
            if (win != null) {
                win.setVisibility(View.GONE);
            }
            if (failed != null) {
                failed.setVisibility(View.VISIBLE);
            }
        } else {
            if (win != null) {
                win.setVisibility(View.VISIBLE);
            }
            if (win != null) {
                win.setText(String.valueOf(item.bonus));
            }
            if (failed != null) {
                failed.setVisibility(View.GONE);
            }
        }
    }
}
