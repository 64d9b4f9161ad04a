/*
 * Rows are recycled, so convert sets every part of a row each time: the avatar, the name, the
 * text, the time bar's visibility and both click listeners. Each listener captures the item being
 * bound, so a reused row acts on the broadcast it shows now. The time bar is shown only when
 * BroadcastHelper.isUserBroadcast accepts the item, and in that case it is handed the item.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.ui.glide.GlideUtils;

/**
 * The broadcasts in the broadcast list: sender's avatar and name, the text and, for a user's
 * broadcast, the bar of the time it has left. A tap on the avatar opens the sender's page, a tap
 * on a broadcast from a room enters that room.
 */
public class BroadMsgAdapter extends PTBaseAdapter<BroadcastItem, BaseViewHolder> {

    public BroadMsgAdapter() {
        super(R.layout.item_broad_msg);
    }

    @Override
    protected void convert(BaseViewHolder helper, final BroadcastItem item) {
        super.convert(helper, item);
        // A null holder or item leaves the row with whatever it showed before.
        if (helper == null || item == null) {
            return;
        }
        ImageView avatar = helper.getViewOrNull(R.id.iv_broad_msg_avatar);
        GlideUtils.loadImage(getContext(), avatar, item.getHeadPortrait());
        helper.setText(R.id.tv_broad_msg_name, item.getNickname());
        helper.setText(R.id.tv_broad_msg_content,
                TextUtils.isEmpty(item.getFontContent()) ? item.getContent() : item.getFontContent());
        BroadMsgProgressBar progressBar = helper.getViewOrNull(R.id.pb_broad_msg_time);
        if (progressBar != null) {
            if (BroadcastHelper.isUserBroadcast(item)) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setBroadcastItem(item);
            } else {
                // Hidden explicitly because a recycled row may still show the bar from a user
                // broadcast it held earlier.
                progressBar.setVisibility(View.GONE);
            }
        }
        if (avatar != null) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A jump uid of 0 or less makes the avatar tap do nothing.
                    if (item.getJumpUid() > 0) {
                        Navigator.openUserZone(v.getContext(), item.getJumpUid());
                    }
                }
            });
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row reacts only for a positive room id and when the view's context is a
                // FragmentActivity; otherwise the tap does nothing.
                if (item.getRoomId() > 0 && v.getContext() instanceof FragmentActivity) {
                    ChatRoomLauncher.enterRoom((FragmentActivity) v.getContext(), item.getRoomId());
                }
            }
        });
    }
}
