/*
 * Binds a list of lucky-box reward entries into rows with one nickname label and one button each.
 * A flag records whether any entry's drawUid equals UserSession.getUid(). setNewInstance
 * recomputes that flag when the whole list is replaced, and refreshReceivedState recomputes it for
 * the current data and redraws. bindRewardItem reads the flag on every row, so after editing
 * entries in place the caller must call refreshReceivedState or unclaimed rows will show a stale
 * button state.
 */
package com.melnotia.maimai.luckybox.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.luckybox.R;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardInfo;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.RtlUtil;

import java.util.List;

public class LuckyBoxAdapter extends PTBaseAdapter {

    /**
     * True when at least one entry in the current data was drawn by the current user; it hides
     * every claim button on unclaimed rows.
     */
    private boolean hasReceivedReward = false;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The cast assumes every item handed to this adapter is a LuckyBoxRewardInfo.
        bindRewardItem(helper, (LuckyBoxRewardInfo) item);
    }

    public LuckyBoxAdapter() {
        super(R.layout.item_luckybox_reward);
    }

    @Override
    public void setNewInstance(List list) {
        // Reset before the scan so an empty list, or a list without the user's uid, leaves the
        // flag false.
        hasReceivedReward = false;
        for (LuckyBoxRewardInfo info : (List<LuckyBoxRewardInfo>) list) {
            if (info.getDrawUid() == UserSession.getUid()) {
                hasReceivedReward = true;
                break;
            }
        }
        // The flag is set before the superclass stores the list, so the rows bound afterwards
        // already see it.
        super.setNewInstance(list);
    }

    /**
     * 刷新是否获奖的状态
     */
    public void refreshReceivedState() {
        hasReceivedReward = false;
        for (LuckyBoxRewardInfo info : (List<LuckyBoxRewardInfo>) getData()) {
            if (info.getDrawUid() == UserSession.getUid()) {
                hasReceivedReward = true;
                break;
            }
        }
        // All rows are redrawn because a change to the flag affects every unclaimed row, not only
        // the edited one.
        this.notifyDataSetChanged();
    }

    protected void bindRewardItem(BaseViewHolder helper, LuckyBoxRewardInfo info) {
        ImageView giftIconIv = helper.getView(R.id.iv_item_luckybox_pic);
        TextView giftGainNickTv = helper.getView(R.id.tv_item_luckybox_name);
        TextView btnReceive = helper.getView(R.id.tv_item_luckybox_btn);
        // A drawUid above zero marks the reward as already taken; zero or less means it is still
        // open.
        if (info.getDrawUid() > 0) {
            if (info.getDrawUid() == UserSession.getUid()) {
                giftGainNickTv.setVisibility(View.INVISIBLE);
                btnReceive.setVisibility(View.VISIBLE);
                btnReceive.setBackgroundResource(R.mipmap.luckybox_btn_receive);
                btnReceive.setText(ResourceUtils.getString(R.string.luckybox_received));
                btnReceive.setEnabled(false);
                btnReceive.setTextColor(ResourceUtils.getColor(R.color.white));
            } else {
                giftGainNickTv.setVisibility(View.VISIBLE);
                btnReceive.setVisibility(View.INVISIBLE);
                // The nickname is cut to 5 characters with an ellipsis before the received label
                // is added.
                String nick = TextFormatUtils.truncateTextWithEllipsis(info.getNick(), 5);
                // When RtlUtil.isRtlLayout() is true, the label comes first, as "label nick";
                // otherwise it is "nick label".
                giftGainNickTv.setText(
                        RtlUtil.isRtlLayout() ? ResourceUtils.getString(R.string.luckybox_received) + " " + nick
                                : nick + " " + ResourceUtils.getString(R.string.luckybox_received));
            }
        } else {
            // Someone else may still claim an open reward, but the current user already holds one,
            // so both views are hidden.
            if (hasReceivedReward) {
                giftGainNickTv.setVisibility(View.INVISIBLE);
                btnReceive.setVisibility(View.INVISIBLE);
            } else {
                giftGainNickTv.setVisibility(View.INVISIBLE);
                btnReceive.setVisibility(View.VISIBLE);
                btnReceive.setBackgroundResource(R.mipmap.luckybox_btn_unreceive);
                btnReceive.setText(ResourceUtils.getString(R.string.luckybox_get));
                btnReceive.setEnabled(true);
                btnReceive.setTextColor(Color.parseColor("#9A0001"));
            }
        }
    }
}
