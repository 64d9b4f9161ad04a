/*
 * Binds RankUserInfo rows into item_regiment_member. Rank and intimacy amount are turned into
 * strings, the nick is set as is, and the avatar is loaded through GlideUtils with a default
 * image.
 */
package com.melnotia.maimai.regiment.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.regiment.R;
import com.melnotia.maimai.regiment.bean.RankUserInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;

/**
 * Rows of a fans club's member ranking: rank, avatar, nick and intimacy.
 */
public final class MemberRankAdapter extends PTBaseAdapter<RankUserInfo, BaseViewHolder> {

    public MemberRankAdapter() {
        super(R.layout.item_regiment_member);
    }

    @Override
    protected void convert(BaseViewHolder helper, RankUserInfo item) {
        super.convert(helper, item);
        // A row with no holder or no item is left as inflated.
        if (helper == null || item == null) {
            return;
        }
        helper.setText(R.id.tv_rank_num, String.valueOf(item.rank));
        helper.setText(R.id.tv_nickname, item.nick);
        helper.setText(R.id.tv_amount, String.valueOf(item.amount));
        ImageView avatar = helper.getViewOrNull(R.id.iv_avatar);
        // ic_mine_avatar is passed as the fallback image for the avatar URL.
        GlideUtils.loadImage(mContext, avatar, item.avatar, R.drawable.ic_mine_avatar);
    }
}
