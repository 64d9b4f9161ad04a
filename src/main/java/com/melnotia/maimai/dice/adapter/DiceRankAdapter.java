package com.melnotia.maimai.dice.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.dice.R;
import com.melnotia.maimai.dice.bean.DiceRank;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.ui.widget.powerful.PowerImageView;
import com.melnotia.maimai.utils.TextFormatUtils;

import kotlin.Metadata;

@Metadata(mv = {1, 4, 0}, bv = {1, 0, 3}, k = 1, d1 = {"\0\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005\u00a2\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0015\u00a8\u0006\t"}, d2 = {"Lcom/melnotia/maimai/dice/adapter/DiceRankAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/dice/bean/DiceRank;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "dice_kitoliteRelease"})
public final class DiceRankAdapter extends PTBaseAdapter<DiceRank, BaseViewHolder> {
    public DiceRankAdapter() {
        super(R.layout.dice_item_rank);
    }
    
    @Override
    protected void convert(final BaseViewHolder helper, final DiceRank item) {
        super.convert(helper, item);
        TextView tv_rank = null;
        if (helper != null) tv_rank = helper.getViewOrNull(R.id.tv_item_rank);
        ImageView iv_avatar = null;
        if (helper != null) iv_avatar = helper.getViewOrNull(R.id.iv_item_avatar);
        TextView tv_name = null;
        if (helper != null) tv_name = helper.getViewOrNull(R.id.tv_item_name);
        IconTextLayout itl_coin = null;
        if (helper != null) itl_coin = helper.getViewOrNull(R.id.itl_item_coin);
        PowerImageView pv_sex = null;
        if (helper != null) pv_sex = helper.getViewOrNull(R.id.iv_item_sex);
        int rank = 0;
        if (helper != null) rank = helper.getAdapterPosition();

        int rankResult = 3 + rank;
        if (tv_rank != null) tv_rank.setText(String.valueOf(rankResult));

        GlideUtils.loadImage(mContext, iv_avatar, item != null ? item.headPortrait : null);
        if (tv_name != null) tv_name.setText(item != null ? item.nickname : null);
        if (itl_coin != null) itl_coin.setText(TextFormatUtils.formatGroupedNumber(item != null ? item.amount : 0L));

        if ((item != null ? item.gender : 0) > 0) {
            if (pv_sex != null) pv_sex.setVisibility(View.VISIBLE);
            Integer gender = item != null ? item.gender : null;
            if (gender != null && gender == 1) {
                if (pv_sex != null) pv_sex.setImageResource(R.drawable.girl);
                if (pv_sex != null) pv_sex.setBgColor(Color.parseColor("#FF7397"));
            } else if (gender != null && gender == 2) {
                if (pv_sex != null) pv_sex.setImageResource(R.drawable.boy);
                if (pv_sex != null) pv_sex.setBgColor(Color.parseColor("#36BCFF"));
            }
        } else {
            if (pv_sex != null) pv_sex.setVisibility(View.GONE);
        }
    }
}
