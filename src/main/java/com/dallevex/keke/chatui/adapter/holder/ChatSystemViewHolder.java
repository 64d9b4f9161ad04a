/*
 * Binds a system-message row: the content text, a heading chosen by entity.type and an optional
 * action icon. Types 0 to 2 use a fixed heading string and other types use entity.title. Types 2
 * to 8 set a 48 dp end margin on the text.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.ChatSystemInfo;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.UserSession;

import tv.master.module.im.R;

/**
 * 系统消息等 ViewHolder
 *
 */

public class ChatSystemViewHolder extends ChatBaseViewHolder<ChatSystemInfo> {


    public ChatSystemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, ChatSystemInfo entity) {
        TextView nickName = getView(R.id.chat_item_content_nick);
        TextView textMessage = getView(R.id.chat_item_content);
        ImageView otherImage = getView(R.id.iv_item_chat_system_btn);

        // bind text content
        textMessage.setText(entity.content);

        // Requires FrameLayout params on the text view. Margin and icon are reset here, so only
        // the branch for the current type sets them and nothing carries over from an earlier bind.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textMessage.getLayoutParams();
        params.setMarginEnd(0);

        otherImage.setVisibility(View.GONE);
        if (entity.type == 0) {
            nickName.setText(ResourceUtils.getString(R.string.home_system_msg));
        } else if (entity.type == 1) {
            nickName.setText(ResourceUtils.getString(R.string.chatroom_note));
        } else if (entity.type == 2) {
            // For type 2 the welcome icon appears only when uid differs from the logged-in uid and
            // clickNum is 0 or less. The 48 dp margin is applied even when the icon is hidden:
            // clickNum 1 gives no icon but still 48 dp.
            nickName.setText(ResourceUtils.getString(R.string.home_system_msg));
            // 未点击不是自己显示点击按钮
            if (entity.uid != UserSession.getUid() && entity.clickNum <= 0) {
                otherImage.setVisibility(View.VISIBLE);
                otherImage.setImageResource(R.drawable.ic_chat_system_welcome);
            } else {
                otherImage.setVisibility(View.GONE);
            }

            params.setMarginEnd(ResourceUtils.dpToPx(context, 48));
        } else if (entity.type == 3
                || entity.type == 4
                || entity.type == 5
                || entity.type == 7) {
            nickName.setText(entity.title);

            otherImage.setVisibility(View.VISIBLE);
            otherImage.setImageResource(R.drawable.ic_chat_system_pkguide);

            params.setMarginEnd(ResourceUtils.dpToPx(context, 48));
        } else if (entity.type == 6) {
            nickName.setText(entity.title);

            otherImage.setVisibility(View.VISIBLE);
            otherImage.setImageResource(R.drawable.ic_chat_simple_gift);

            params.setMarginEnd(ResourceUtils.dpToPx(context, 48));
        } else if (entity.type == 8) {
            nickName.setText(entity.title);

            otherImage.setVisibility(View.VISIBLE);
            otherImage.setImageResource(R.drawable.ic_chat_simple_luckygift);

            params.setMarginEnd(ResourceUtils.dpToPx(context, 48));
        } else {
            // Any other type shows the title, with the icon hidden and the margin left at 0 by the
            // reset above.
            nickName.setText(entity.title);
        }
    }
}
