package com.melnotia.maimai.baijia.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.bj.R;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.bj.BaijiaRecord;
import com.melnotia.maimai.net.model.bj.BaijiaUserBet;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.DateTimeUtils;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 4, 0}, bv = {1, 0, 3}, d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0004\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001:\u0001\tB\u0005¢\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0014¨\u0006\n"}, d2 = {"Lcom/melnotia/maimai/baijia/adapter/RecordAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/net/model/bj/BaijiaRecord;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "BetListAdapter", "baijia_kitoliteRelease"})
public final class RecordAdapter extends com.melnotia.maimai.base.PTBaseAdapter {
    
    @Override
    public void convert(BaseViewHolder helper, Object item) {
        convertRecord(helper, (BaijiaRecord) item);
    }
    
    protected void convertRecord(com.chad.library.adapter.base.viewholder.BaseViewHolder helper,
    com.melnotia.maimai.net.model.bj.BaijiaRecord item) {
        super.convert(helper, item);
        TextView timeText = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_record_time) : null;
        TextView resultText = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_record_result) : null;
        RecyclerView betList = helper != null ? (RecyclerView) helper.getViewOrNull(R.id.rcv_item_record_bet_list) : null;
        TextView winMsgText = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_record_win_msg) : null;
        IconTextLayout winLayout = helper != null ? (IconTextLayout) helper.getViewOrNull(R.id.itl_item_record_win) : null;
        // game time is in seconds
        long timeMillis = (long) (item != null ? item.gameTime : 0) * 1000;
        if (timeText != null) {
            timeText.setText(DateTimeUtils.formatMillisWithPattern(timeMillis, DateTimeUtils.DATE_TIME_FORMAT));
        }
        if (resultText != null) {
            resultText.setText(BaijiaUserBet.transferBet(item != null ? item.result : 0));
        }
        if (item != null && item.win) {
            if (winMsgText != null) {
                winMsgText.setText(ResourceUtils.getString(R.string.common_win));
            }
            if (winMsgText != null) {
                winMsgText.setTextColor(Color.parseColor("#FFD67D"));
            }
            if (winLayout != null) {
                winLayout.setVisibility(View.VISIBLE);
            }
            if (winLayout != null) {
                winLayout.setText(String.valueOf(item.amount));
            }
        } else {
            if (winMsgText != null) {
                winMsgText.setText(ResourceUtils.getString(R.string.common_lose));
            }
            if (winMsgText != null) {
                winMsgText.setTextColor(Color.parseColor("#FF9696"));
            }
            if (winLayout != null) {
                winLayout.setVisibility(View.GONE);
            }
        }
        BetListAdapter betAdapter = (BetListAdapter) (betList != null ? betList.getAdapter() : null);
        if (betAdapter == null) {
            betAdapter = new BetListAdapter();
            betAdapter.bindToRecyclerView(betList);
        }
        betAdapter.setNewInstance(item != null ? item.betResultList : null);
    }
    
    public RecordAdapter() {
        super(R.layout.baijia_item_dialog_record);
    }
    
    @kotlin.Metadata(k = 1, mv = {1, 4, 0}, bv = {1, 0, 3}, d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\b\u0082\u0004\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005¢\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0014¨\u0006\t"}, d2 = {"Lcom/melnotia/maimai/baijia/adapter/RecordAdapter$BetListAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/net/model/bj/BaijiaUserBet;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "(Lcom/melnotia/maimai/baijia/adapter/RecordAdapter;)V", "convert", "", "helper", "item", "baijia_kitoliteRelease"})
    private final class BetListAdapter extends com.melnotia.maimai.base.PTBaseAdapter {
        
        @Override
        public void convert(BaseViewHolder helper, Object item) {
            convertBet(helper, (BaijiaUserBet) item);
        }
        
        protected void convertBet(com.chad.library.adapter.base.viewholder.BaseViewHolder helper,
        com.melnotia.maimai.net.model.bj.BaijiaUserBet item) {
            super.convert(helper, item);
            TextView betResultText = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_record_bet_result) : null;
            IconTextLayout betLayout = helper != null ? (IconTextLayout) helper.getViewOrNull(R.id.itl_item_record_bet) : null;
            if (betResultText != null) {
                betResultText.setText(BaijiaUserBet.transferBet(item != null ? item.result : 0));
            }
            if (betLayout != null) {
                Long amount = item != null ? Long.valueOf(item.amount) : null;
                betLayout.setText(String.valueOf(amount));
            }
        }
        
        public BetListAdapter() {
            super(R.layout.baijia_item_dialog_record_betlist);
        }
    }
}
