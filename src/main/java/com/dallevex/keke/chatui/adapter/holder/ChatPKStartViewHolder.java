/*
 * Binds a PK-start row with the message text and the starter's avatar.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.ChatPKStartInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;

import tv.master.module.im.R;

/**
 * PK 开始通知
 *
 */

public class ChatPKStartViewHolder extends ChatBaseViewHolder<ChatPKStartInfo> {

    public ChatPKStartViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, ChatPKStartInfo entity) {
        ImageView headView = getView(R.id.iv_item_chat_pkstart_avatar);
        TextView content = getView(R.id.tv_item_chat_pkstart_content);

        content.setText(entity.message);

        // A null starter sets the default avatar directly instead of loading one, which also
        // replaces any avatar left from an earlier bind.
        if (entity.starter != null) {
            GlideUtils.loadCenterCropImage(context, headView, entity.starter.avatar, R.drawable.ic_mine_avatar);
        } else {
            headView.setImageResource(R.drawable.ic_mine_avatar);
        }
    }
}
