/*
 * Lists host skills, each row showing the skill name, the reward icon and name, and the reward
 * amount. The adapter is raw, and convert casts every item to HostSkill, so the list must hold
 * only HostSkill items. A delete button appears only when the uid given through setUid equals the
 * logged-in user's lUid.
 */
package com.melnotia.maimai.module.user.hostskill;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.jce.HostSkill;
import com.melnotia.maimai.net.model.room.Reward;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.NumberFormatUtils;

public final class HostSkillAdapter extends PTBaseAdapter {
    /**
     * Owner of the listed skills; it starts at 0 and should be set before rows are bound, since
     * each bind reads it.
     */
    private Long uid = Long.valueOf(0);

    public HostSkillAdapter() {
        super(R.layout.item_activity_hostskill);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object o) {
        renderSkill(baseViewHolder, (HostSkill) o);
    }

    public final void setUid(Long uid) {
        this.uid = uid;
    }

    protected void renderSkill(BaseViewHolder baseViewHolder, HostSkill s) {
        String rewardName;
        super.convert(baseViewHolder, s);
        IconTextLayout itlGift;
        TextView tvSkillName = baseViewHolder == null ? null : (TextView) baseViewHolder.getViewOrNull(R.id.tv_skill_name);
        if (baseViewHolder == null) {
            itlGift = null;
        } else {
            itlGift = (IconTextLayout) baseViewHolder.getViewOrNull(R.id.itl_gift);
        }
        IconTextLayout itlGold = baseViewHolder == null ? null : (IconTextLayout) baseViewHolder.getViewOrNull(R.id.itl_gold);
        View btnDelete = baseViewHolder == null ? null : baseViewHolder.getViewOrNull(R.id.btn_delete);
        Long uid = this.uid;
        // The current user info is read without a null check, so a user must be loaded before rows
        // bind.
        long ownUid = AppState.userInfo.get().lUid;
        // only the owner of the skill list may delete entries
        if (uid == null || uid.longValue() != ownUid) {
            // A null uid also hides the delete button.
            if (btnDelete != null) {
                btnDelete.setVisibility(View.GONE);
            }
        } else if (btnDelete != null) {
            btnDelete.setVisibility(View.VISIBLE);
        }
        if (tvSkillName != null) {
            tvSkillName.setText(s == null ? null : s.name);
        }
        // The reward image goes into the gift layout's icon view; a missing skill or reward passes
        // a null URL.
        ImageLoader.loadImage(this.mContext, itlGift == null ? null : itlGift.getIconView(), (s == null || s.reward == null) ? null : s.reward.img);
        if (itlGift != null) {
            if (s == null) {
                rewardName = null;
            } else {
                final Reward reward = s.reward;
                rewardName = reward == null ? null : reward.rewardName;
            }
            itlGift.setText(rewardName);
        }
        if (itlGold != null) {
            // A missing skill or reward shows an amount of 0.
            itlGold.setText(NumberFormatUtils.formatGroupedNumber((s == null || s.reward == null) ? 0 : s.reward.amount));
        }
    }
}
