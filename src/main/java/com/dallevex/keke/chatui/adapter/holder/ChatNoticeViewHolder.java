/*
 * Binds a notice row: the message text always, plus a lock or unlock icon chosen by entity.type.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.TextMessageInfo;

import tv.master.module.im.R;

/**
 * 聊天室通知
 *
 */

public class ChatNoticeViewHolder extends ChatBaseViewHolder<TextMessageInfo> {

    public ChatNoticeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, TextMessageInfo entity) {
        ImageView lockView = getView(R.id.iv_chatroom_item_chat_lock);
        TextView content = getView(R.id.chat_item_content_text);
        content.setText(entity.text);

        // 4113: 锁定, 4114: 解锁
        if (entity.type == 4113) {
            lockView.setVisibility(View.VISIBLE);
            lockView.setImageResource(R.drawable.ic_chatroom_item_chat_lock);
        } else if (entity.type == 4114) {
            lockView.setVisibility(View.VISIBLE);
            lockView.setImageResource(R.drawable.ic_chatroom_item_chat_unlock);
        } else {
            // Any other type hides the icon, so a holder that earlier showed a lock icon does not
            // keep it.
            lockView.setVisibility(View.GONE);
        }
    }
}
