package com.melnotia.maimai.vote.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.vote.R;
import com.melnotia.maimai.vote.VoteManager;
import com.melnotia.maimai.vote.bean.VoteInfo;
import com.melnotia.maimai.vote.bean.VoteUser;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 4, 0}, bv = {1, 0, 3}, d1 = {"\u0000\"\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005\u00a2\u0006\u0002\u0010\u0004J\u001c\u0010\u0007\u001a\u00020\b2\b\u0010\t\u001a\u0004\u0018\u00010\u00032\b\u0010\n\u001a\u0004\u0018\u00010\u0002H\u0015R\u0010\u0010\u0005\u001a\u0004\u0018\u00010\u0006X\u0082\u000e\u00a2\u0006\u0002\n\u0000\u00a8\u0006\u000b"}, d2 = {"Lcom/melnotia/maimai/vote/adapter/VoteRankAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/vote/bean/VoteUser;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "gift", "Lcom/melnotia/maimai/net/model/Gift;", "convert", "", "helper", "item", "vote_kitoliteRelease"})
public final class VoteRankAdapter extends com.melnotia.maimai.base.PTBaseAdapter {
    private com.melnotia.maimai.net.model.Gift gift;
    
    public VoteRankAdapter() {
        super(R.layout.item_vote_rank);
        VoteInfo info = VoteManager.Companion.getInstance().getVoteInfo();
        gift = GiftManager.getGiftById(info != null ? info.voteGiftId : 0L);
    }

    @java.lang.Override
    public void convert(BaseViewHolder helper, Object item) {
        convertRankItem(helper, (VoteUser) item);
    }
    
    protected void convertRankItem(@org.jetbrains.annotations.Nullable()
    com.chad.library.adapter.base.viewholder.BaseViewHolder helper, @org.jetbrains.annotations.Nullable()
    com.melnotia.maimai.vote.bean.VoteUser item) {
        super.convert(helper, item);
        Integer position = helper != null ? helper.getAdapterPosition() : null;
        TextView rankView = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_vote_rank) : null;
        ImageView avatarView = helper != null ? (ImageView) helper.getViewOrNull(R.id.iv_vote_avatar) : null;
        TextView nameView = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_vote_name) : null;
        ImageView giftView = helper != null ? (ImageView) helper.getViewOrNull(R.id.iv_vote_gift) : null;
        TextView numView = helper != null ? (TextView) helper.getViewOrNull(R.id.tv_vote_num) : null;
        if (rankView != null) {
            // ranks are shown starting at 1
            int rank = (position != null ? position : 0) + 1;
            rankView.setText(String.valueOf(rank));
        }
        GlideUtils.loadImage(mContext, avatarView, item != null ? item.avatar : null, R.drawable.ic_mine_avatar);
        if (nameView != null) {
            nameView.setText(item != null ? item.nick : null);
        }
        GlideUtils.loadImage(mContext, giftView, gift != null ? gift.getGUrl() : null, R.drawable.ic_gift_default);
        if (numView != null) {
            numView.setText(TextFormatUtils.formatCompactCount(item != null ? item.num : 0L));
        }
    }
}
