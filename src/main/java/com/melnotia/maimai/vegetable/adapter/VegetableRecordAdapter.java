package com.melnotia.maimai.vegetable.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.TimeUtils;
import com.melnotia.maimai.vegetable.R;
import com.melnotia.maimai.vegetable.VegetableManager;
import com.melnotia.maimai.vegetable.bean.Vegetable;
import com.melnotia.maimai.vegetable.bean.VegetableBet;
import com.melnotia.maimai.vegetable.bean.VegetableRecord;

import java.util.List;

import kotlin.Metadata;

@Metadata(
   mv = {1, 4, 0},
   bv = {1, 0, 3},
   k = 1,
   d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0004\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001:\u0001\tB\u0005\u00a2\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0014\u00a8\u0006\n"},
   d2 = {"Lcom/melnotia/maimai/vegetable/adapter/VegetableRecordAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/vegetable/bean/VegetableRecord;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "BetListAdapter", "vegetable_kitoliteRelease"}
)
public final class VegetableRecordAdapter extends com.melnotia.maimai.base.PTBaseAdapter<VegetableRecord, com.chad.library.adapter.base.viewholder.BaseViewHolder> {
   public VegetableRecordAdapter() {
      super(R.layout.vegetable_item_dialog_record);
   }

   protected void bindRecord(BaseViewHolder vh, VegetableRecord item) {
      super.convert(vh, item);
      TextView mTvTime = vh != null ? (TextView) vh.getViewOrNull(R.id.tv_item_record_time) : null;
      TextView mTvRound = vh != null ? (TextView) vh.getViewOrNull(R.id.tv_item_record_round) : null;
      TextView mTvResult = vh != null ? (TextView) vh.getViewOrNull(R.id.tv_item_record_result) : null;
      RecyclerView mRcvBetList = vh != null ? (RecyclerView) vh.getViewOrNull(R.id.rcv_item_record_bet_list) : null;
      TextView mTvWinMsg = vh != null ? (TextView) vh.getViewOrNull(R.id.tv_item_record_win_msg) : null;
      IconTextLayout mTvWin = vh != null ? (IconTextLayout) vh.getViewOrNull(R.id.itl_item_record_win) : null;
      com.melnotia.maimai.vegetable.bean.Vegetable food = VegetableManager.Companion.getInstance().findVegetableById(item != null ? item.foodId : null);
      if (mTvResult != null) {
         mTvResult.setText(food != null ? food.name : null);
      }

      // game time is in seconds, the formatter takes milliseconds
      long timeMillis = (item != null ? item.gameTime : 0) * 1000L;
      if (mTvTime != null) {
         mTvTime.setText(TimeUtils.formatMillis(timeMillis, TimeUtils.DATE_TIME_FORMAT));
      }

      if (mTvRound != null) {
         mTvRound.setText(String.valueOf(item != null ? item.round : null));
      }

      if (item != null && item.win) {
         if (mTvWinMsg != null) {
            mTvWinMsg.setText(ResourceUtils.getString(R.string.dice_win));
         }

         if (mTvWinMsg != null) {
            mTvWinMsg.setTextColor(Color.parseColor("#62788C"));
         }

         if (mTvWin != null) {
            mTvWin.setVisibility(View.VISIBLE);
         }

         if (mTvWin != null) {
            mTvWin.setText(String.valueOf(item.amount));
         }
      } else {
         if (mTvWinMsg != null) {
            mTvWinMsg.setText(ResourceUtils.getString(R.string.dice_wrong_bet));
         }

         if (mTvWinMsg != null) {
            mTvWinMsg.setTextColor(Color.parseColor("#D46A6A"));
         }

         if (mTvWin != null) {
            mTvWin.setVisibility(View.GONE);
         }
      }

      BetListAdapter existing = (BetListAdapter)(mRcvBetList != null ? mRcvBetList.getAdapter() : null);
      BetListAdapter adapter;
      if (existing != null) {
         adapter = existing;
      } else {
         adapter = new BetListAdapter();
         adapter.bindToRecyclerView(mRcvBetList);
      }

      adapter.setNewInstance((List)(item != null ? item.foodList : null));
   }

   @Override
   public void convert(BaseViewHolder helper, VegetableRecord item) {
      this.bindRecord(helper, item);
   }

   @Metadata(
      mv = {1, 4, 0},
      bv = {1, 0, 3},
      k = 1,
      d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\b\u0082\u0004\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005¢\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0014¨\u0006\t"},
      d2 = {"Lcom/melnotia/maimai/vegetable/adapter/VegetableRecordAdapter$BetListAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/vegetable/bean/VegetableBet;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "(Lcom/melnotia/maimai/vegetable/adapter/VegetableRecordAdapter;)V", "convert", "", "helper", "item", "vegetable_kitoliteRelease"}
   )
   private final class BetListAdapter extends com.melnotia.maimai.base.PTBaseAdapter<VegetableBet, com.chad.library.adapter.base.viewholder.BaseViewHolder> {
      public BetListAdapter() {
         super(R.layout.vegetable_item_dialog_record_betlist);
      }

      protected void bindBet(BaseViewHolder vh, VegetableBet item) {
         super.convert(vh, item);
         TextView mTvResult = vh != null ? (TextView) vh.getViewOrNull(R.id.tv_item_record_bet_result) : null;
         IconTextLayout mTvBet = vh != null ? (IconTextLayout) vh.getViewOrNull(R.id.itl_item_record_bet) : null;
         if (mTvBet != null) {
            mTvBet.setText(String.valueOf(item != null ? item.amount : null));
         }

         Vegetable food = VegetableManager.Companion.getInstance().findVegetableById(item != null ? item.foodId : null);
         if (mTvResult != null) {
            mTvResult.setText(food != null ? food.name : null);
         }

      }

      @Override
      public void convert(BaseViewHolder helper, VegetableBet item) {
         this.bindBet(helper, item);
      }
   }
}
