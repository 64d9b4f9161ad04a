/*
 * Binds FansGroup rows into item_regiment_recommend: the club name, the avatar through GlideUtils
 * with a default image, and the club's medal passed to a FansGroupMedalView.
 */
package com.melnotia.maimai.regiment.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.regiment.R;
import com.melnotia.maimai.regiment.bean.FansGroup;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.FansGroupMedalView;

/**
 * Rows of fans clubs recommended to a viewer who guards none: medal, host avatar, club name and
 * a guard button.
 */
public final class RecommendAdapter extends PTBaseAdapter<FansGroup, BaseViewHolder> {

    public RecommendAdapter() {
        super(R.layout.item_regiment_recommend);
    }

    @Override
    protected void convert(BaseViewHolder helper, FansGroup item) {
        super.convert(helper, item);
        // A null holder or item leaves the row as inflated.
        if (helper == null || item == null) {
            return;
        }
        helper.setText(R.id.tv_name, item.name);
        ImageView avatar = helper.getViewOrNull(R.id.iv_avatar);
        GlideUtils.loadImage(mContext, avatar, item.avatar, R.drawable.ic_mine_avatar);
        FansGroupMedalView medalView = helper.getViewOrNull(R.id.view_fansmedal);
        // The medal is set only when the row layout contains that view, since getViewOrNull
        // returns null otherwise.
        if (medalView != null) {
            medalView.setData(item.fansGroupMedal);
        }
    }
}
