package com.melnotia.maimai.baijia.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.bj.R;
import com.melnotia.maimai.net.model.bj.ActivityRank;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.ui.widget.powerful.PowerImageView;
import com.melnotia.maimai.utils.TextFormatUtils;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 4, 0}, bv = {1, 0, 3}, d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005¢\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0015¨\u0006\t"}, d2 = {"Lcom/melnotia/maimai/baijia/adapter/RankAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/net/model/bj/ActivityRank;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "baijia_kitoliteRelease"})
public final class RankAdapter extends com.melnotia.maimai.base.PTBaseAdapter {
    
    @Override
    public void convert(BaseViewHolder helper, Object item) {
        convertRank(helper, (ActivityRank) item);
    }
    
    protected void convertRank(com.chad.library.adapter.base.viewholder.BaseViewHolder helper,
    com.melnotia.maimai.net.model.bj.ActivityRank item) {
        super.convert(helper, item);
        TextView rankText = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_rank) : null;
        ImageView avatarImage = helper != null ? (ImageView) helper.getViewOrNull(R.id.iv_item_avatar) : null;
        TextView nameText = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_name) : null;
        IconTextLayout coinLayout = helper != null ? (IconTextLayout) helper.getViewOrNull(R.id.itl_item_coin) : null;
        PowerImageView sexImage = helper != null ? (PowerImageView) helper.getViewOrNull(R.id.iv_item_sex) : null;
        int position = helper != null ? helper.getAdapterPosition() : 0;
        if (rankText != null) {
            // the list starts below the top three
            position += 3;
            rankText.setText(String.valueOf(position));
        }
        GlideUtils.loadImage(mContext, avatarImage, item != null ? item.avatar : null);
        if (nameText != null) {
            nameText.setText(item != null ? item.nick : null);
        }
        if (coinLayout != null) {
            coinLayout.setText(TextFormatUtils.formatGroupedNumber(item != null ? item.amount : 0L));
        }
        int gender = item != null ? item.gender : 0;
        if (gender > 0) {
            if (sexImage != null) {
                sexImage.setVisibility(View.VISIBLE);
            }
            if (gender == 1) {
                if (sexImage != null) {
                    sexImage.setImageResource(R.drawable.girl);
                }
                if (sexImage != null) {
                    sexImage.setBgColor(Color.parseColor("#FF7397"));
                }
            } else if (gender == 2) {
                if (sexImage != null) {
                    sexImage.setImageResource(R.drawable.boy);
                }
                if (sexImage != null) {
                    sexImage.setBgColor(Color.parseColor("#36BCFF"));
                }
            }
        } else if (sexImage != null) {
            sexImage.setVisibility(View.GONE);
        }
    }
    
    public RankAdapter() {
        super(R.layout.baijia_item_rank);
    }
}
