/*
 * Binds VegetableRank entries into vegetable_item_rank rows: a rank number computed from the row
 * position, the avatar, the nickname, a grouped coin amount and a gender badge. Every view lookup
 * and item field read is guarded, so a null holder or item leaves views unset or shows defaults.
 */
package com.melnotia.maimai.vegetable.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.ui.widget.powerful.PowerImageView;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.vegetable.R;
import com.melnotia.maimai.vegetable.bean.VegetableRank;

public final class VegetableRankAdapter extends PTBaseAdapter<VegetableRank,BaseViewHolder> {

    public VegetableRankAdapter() {
        super(R.layout.vegetable_item_rank);
    }


    @Override
    protected void convert(BaseViewHolder helper, VegetableRank item) {
        super.convert(helper, item);

        TextView rank = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_rank) : null;
        ImageView avatar = helper != null ? (ImageView) helper.getViewOrNull(R.id.iv_item_avatar) : null;
        TextView name = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_name) : null;
        IconTextLayout coin = helper != null ? (IconTextLayout) helper.getViewOrNull(R.id.itl_item_coin) : null;
        PowerImageView sex = helper != null ? (PowerImageView) helper.getViewOrNull(R.id.iv_item_sex) : null;

        // Falls back to 0 when there is no holder.
        int adapterPosition = helper != null ? helper.getAdapterPosition() : 0;

        if (rank != null) {
            // The displayed rank is the position plus 3, so position 0 shows 3 and position 5
            // shows 8.
            rank.setText(String.valueOf(adapterPosition + 3));
        }

        GlideUtils.loadImage(mContext,avatar,item != null?item.headPortrait:null);
        if (name != null) {
            name.setText(item != null?item.nickname:null);
        }

        if (coin != null) {
            // A null item shows the formatting of 0.
            coin.setText(TextFormatUtils.formatGroupedNumber(item != null?item.amount:0L));
        }

        // Only a positive gender shows the badge, and 0 or a null item hides it.
        if ((item != null?item.gender:0) > 0) {

            if (sex != null) {
                sex.setVisibility(View.VISIBLE);
            }
            Integer gender = item != null?item.gender:null;
            // 1 gets the girl icon on a pink background, and 2 gets the boy icon on a blue one.
            if (gender != null && gender == 1) {
                if (sex != null) {
                    sex.setImageResource(R.drawable.girl);
                }
                if (sex != null) {
                    sex.setBgColor(Color.parseColor("#FF7397"));
                }
            } else if (gender != null && gender == 2) {
                if (sex != null) {
                    sex.setImageResource(R.drawable.boy);
                }
                if (sex != null) {
                    sex.setBgColor(Color.parseColor("#36BCFF"));
                }
            }


        }else {
            if (sex != null) {
                sex.setVisibility(View.GONE);
            }
        }


    }
}
