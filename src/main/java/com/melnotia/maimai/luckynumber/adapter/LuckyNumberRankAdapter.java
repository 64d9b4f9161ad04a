package com.melnotia.maimai.luckynumber.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.luckynumber.R;
import com.melnotia.maimai.net.model.bj.ActivityRank;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.ui.widget.powerful.PowerImageView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 4, 0}, bv = {1, 0, 3}, d1 = "\0\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005\u00a2\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0015\u00a8\u0006\t", d2 = {"Lcom/melnotia/maimai/luckynumber/adapter/LuckyNumberRankAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/luckynumber/bean/ActivityRank;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "luckynumber_release"})
public final class LuckyNumberRankAdapter extends PTBaseAdapter {
    public LuckyNumberRankAdapter() {
        super(R.layout.luckynumber_item_rank);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        convert(helper, (ActivityRank) item);
    }

    protected void convert(BaseViewHolder helper, ActivityRank item) {
        super.convert(helper, item);
        TextView tvRank = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_rank) : null;
        ImageView avatar = helper != null ? (ImageView) helper.getViewOrNull(R.id.iv_item_avatar) : null;
        TextView tvName = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_item_name) : null;
        IconTextLayout itlCoin = helper != null ? (IconTextLayout) helper.getViewOrNull(R.id.itl_item_coin) : null;
        PowerImageView ivSex = helper != null ? (PowerImageView) helper.getViewOrNull(R.id.iv_item_sex) : null;
        int indexOf = helper != null ? helper.getAdapterPosition() : 0;
        if (tvRank != null) {
            tvRank.setText(String.valueOf(indexOf + 3));
        }
        GlideUtils.loadView(this.mContext, avatar, item != null ? item.avatar : null);
        if (tvName != null) {
            tvName.setText(item != null ? item.nick : null);
        }
        if (itlCoin != null) {
            double d = item != null ? (double) item.amount : 0.0d;
            double div = 100.0d;
            Double.isNaN(d);
            Double.isNaN(div);
            BigDecimal decimal = BigDecimal.valueOf(d).divide(BigDecimal.valueOf(div));
            itlCoin.setText(decimal.setScale(2, RoundingMode.DOWN).toString());
        }
        if ((item != null ? item.gender : 0) > 0) {
            if (ivSex != null) {
                ivSex.setVisibility(View.VISIBLE);
            }
            switch (item != null ? item.gender : null) {
                case 1:
                    if (ivSex != null) {
                        ivSex.setImageResource(R.drawable.girl);
                    }
                    if (ivSex != null) {
                        ivSex.setBgColor(Color.parseColor("#FF7397"));
                    }
                    break;
                case 2:
                    if (ivSex != null) {
                        ivSex.setImageResource(R.drawable.boy);
                    }
                    if (ivSex != null) {
                        ivSex.setBgColor(Color.parseColor("#36BCFF"));
                    }
                    break;
            }
        } else {
            if (ivSex != null) {
                ivSex.setVisibility(View.GONE);
            }
        }
    }
}
