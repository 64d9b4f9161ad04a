package com.melnotia.maimai.vote.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.vote.R;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 4, 0}, bv = {1, 0, 3}, d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005\u00a2\u0006\u0002\u0010\u0004J\u001c\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00032\b\u0010\b\u001a\u0004\u0018\u00010\u0002H\u0014\u00a8\u0006\t"}, d2 = {"Lcom/melnotia/maimai/vote/adapter/VoteGiftAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/net/model/UserGift;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "convert", "", "helper", "item", "vote_kitoliteRelease"})
public final class VoteGiftAdapter extends com.melnotia.maimai.base.PTBaseAdapter {
    
    public VoteGiftAdapter() {
        super(R.layout.item_vote_gift);
    }

    @java.lang.Override
    public void convert(BaseViewHolder helper, Object item) {
        convertGift(helper, (UserGift) item);
    }
    
    protected void convertGift(@org.jetbrains.annotations.Nullable()
    com.chad.library.adapter.base.viewholder.BaseViewHolder helper, @org.jetbrains.annotations.Nullable()
    com.melnotia.maimai.net.model.UserGift item) {
        super.convert(helper, item);
        Gift gift = item != null ? item.getGift() : null;
        int money = gift != null ? gift.getMoney() : 0;
        String giftName = gift != null ? gift.getGiftName() : null;
        ImageView giftImg = helper != null ? (ImageView) helper.getViewOrNull(R.id.gift_img) : null;
        TextView nameView = helper != null ? (TextView) helper.getViewOrNull(R.id.gift_name_tv) : null;
        TextView moneyView = helper != null ? (TextView) helper.getViewOrNull(R.id.gift_money_tv) : null;
        View moneyIcon = helper != null ? helper.getViewOrNull(R.id.gift_money_icon) : null;
        if (nameView != null) {
            nameView.setText(giftName);
        }
        String giftUrl = gift != null ? gift.getGUrl() : null;
        GlideUtils.loadImage(mContext, giftImg, giftUrl, R.drawable.ic_gift_default);
        // free gifts are shown as activity gifts without a price
        if (money == 0) {
            if (moneyView != null) {
                moneyView.setText(ResourceUtils.getString(R.string.activity));
                moneyView.setTextColor(ResourceUtils.getColor(R.color.color_f5a623));
            }
            if (moneyIcon != null) {
                moneyIcon.setVisibility(View.GONE);
            }
        } else {
            if (moneyView != null) {
                moneyView.setText(TextFormatUtils.formatCompactCount(money));
                moneyView.setTextColor(ResourceUtils.getColor(R.color.white_transparent_40));
            }
            if (moneyIcon != null) {
                moneyIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
