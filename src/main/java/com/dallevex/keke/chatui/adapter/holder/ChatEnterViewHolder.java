/*
 * Renders a room entry message: the entering user's level icons and nickname inside a chat bubble.
 * Each bind first resets the four corner images, the background and both text colors, because a
 * recycled holder keeps whatever the previous item set. It then looks up the user's chosen bubble
 * in StoreCache. If none is cached and the user passes PageUrlUtil.isAtLeastLevel1, it uses a
 * generated aristocracy bubble instead, then loads that bubble's corner and body images.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.ChatEnterInfo;
import com.melnotia.maimai.StoreCache;
import com.melnotia.maimai.net.model.ChatBubble;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.utils.PageUrlUtil;
import com.melnotia.maimai.utils.TextFormatUtils;

import tv.master.module.im.R;

public class ChatEnterViewHolder extends ChatBaseViewHolder<ChatEnterInfo> {

    public ChatEnterViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int type, ChatEnterInfo data) {
        LinearLayout llContent = getView(R.id.ll_chatroom_item_chat_content);
        UserLevelView fromLevelView = getView(R.id.chat_item_from_level);
        TextView fromUserTextView = getView(R.id.chat_item_from_user);
        TextView sentTextView = getView(R.id.tv_chatroom_item_sent);
        ImageView bubbleStartTop = getView(R.id.bubble_starttop);
        ImageView bubbleEndTop = getView(R.id.bubble_endtop);
        ImageView bubbleStartBottom = getView(R.id.bubble_startbottom);
        ImageView bubbleEndBottom = getView(R.id.bubble_endbottom);

        bubbleStartTop.setImageDrawable(null);
        bubbleEndTop.setImageDrawable(null);
        bubbleStartBottom.setImageDrawable(null);
        bubbleEndBottom.setImageDrawable(null);
        llContent.setBackgroundResource(R.drawable.bubble_default);
        // This is the default name color; a bubble with a font color overrides it below.
        fromUserTextView.setTextColor(Color.parseColor("#23EBCD"));
        sentTextView.setTextColor(Color.WHITE);

        // Without user info only the default style is applied, and the name text and level icons
        // are cleared.
        if (data.userInfo != null) {

            ChatBubble chatBubble = StoreCache.getChatBubble(data.userInfo.chatBubbleId);
            if (chatBubble == null && PageUrlUtil.isAtLeastLevel1(data.userInfo.aristocracyLevel)) {
                chatBubble = StoreCache.createAristocracyBubble();
            }
            if (chatBubble != null) {
                GlideUtils.loadTypedImage(context, (View) bubbleStartTop, chatBubble.getOne());
                GlideUtils.loadTypedImage(context, (View) bubbleEndTop, chatBubble.getTwo());
                GlideUtils.loadTypedImage(context, (View) bubbleStartBottom, chatBubble.getThree());
                GlideUtils.loadTypedImage(context, (View) bubbleEndBottom, chatBubble.getFour());
                GlideUtils.loadTypedImage(context, llContent, chatBubble.getFiveAndroid());

                // A bubble font color replaces both default colors. The string goes to
                // Color.parseColor, which throws IllegalArgumentException if it cannot parse the
                // value.
                if (!TextUtils.isEmpty(chatBubble.getFontColor())) {
                    int color = Color.parseColor(chatBubble.getFontColor());
                    sentTextView.setTextColor(color);
                    fromUserTextView.setTextColor(color);
                }
            }

            // Set visible again because an earlier bind without user info may have hidden it.
            fromLevelView.setVisibility(View.VISIBLE);
            fromLevelView.setUserIcons(data.userInfo.aristocracyLevel, data.userInfo.aristocracyIcon, data.userInfo.iRichLevel, 0);
            // The nickname is cut at 10 by truncateTextWithEllipsis; gift items use 5.
            fromUserTextView.setText(TextFormatUtils.truncateTextWithEllipsis(data.userInfo.sNickName, 10));
        } else {
            fromLevelView.setVisibility(View.GONE);
            fromUserTextView.setText("");
        }
    }
}
