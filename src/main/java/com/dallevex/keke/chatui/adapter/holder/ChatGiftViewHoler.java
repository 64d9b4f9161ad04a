/*
 * Renders a gift message as sender, receiver, gift image and count inside a chat bubble. Each bind
 * resets the corners, the background and all four text colors to defaults. It then styles the
 * bubble from the sender's cached chat bubble or, when none is cached and the sender passes
 * PageUrlUtil.isAtLeastLevel1, from a generated aristocracy bubble. A bubble font color recolors
 * all four text views. Sender and receiver are filled independently, so either one may be missing.
 * The gift image always loads, and the count label shows only for counts above one.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.ChatGiftInfo;
import com.melnotia.maimai.StoreCache;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.ChatBubble;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.utils.PageUrlUtil;
import com.melnotia.maimai.utils.TextFormatUtils;

import tv.master.module.im.R;

public class ChatGiftViewHoler extends ChatBaseViewHolder<ChatGiftInfo> {

    public ChatGiftViewHoler(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int type, ChatGiftInfo data) {
        LinearLayout llContent = getView(R.id.ll_chatroom_item_chat_content);
        UserLevelView fromLevelView = getView(R.id.chat_item_from_level);
        TextView fromUserTextView = getView(R.id.chat_item_from_user);
        UserLevelView toLevelView = getView(R.id.chat_item_to_level);
        TextView toUserTextView = getView(R.id.chat_item_to_user);
        ImageView chatGiftImg = getView(R.id.chat_item_iv);
        TextView giftNumTextView = getView(R.id.chat_item_num);

        TextView sentTextView = getView(R.id.tv_chatroom_item_sent);
        TextView toTextView = getView(R.id.tv_chatroom_item_to);
        ImageView bubbleStartTop = getView(R.id.bubble_starttop);
        ImageView bubbleEndTop = getView(R.id.bubble_endtop);
        ImageView bubbleStartBottom = getView(R.id.bubble_startbottom);
        ImageView bubbleEndBottom = getView(R.id.bubble_endbottom);

        bubbleStartTop.setImageDrawable(null);
        bubbleEndTop.setImageDrawable(null);
        bubbleStartBottom.setImageDrawable(null);
        bubbleEndBottom.setImageDrawable(null);
        llContent.setBackgroundResource(R.drawable.bubble_default);
        // Defaults are white for the connecting text and #FFE037 for both names; a bubble font
        // color can replace all four.
        sentTextView.setTextColor(Color.WHITE);
        toTextView.setTextColor(Color.WHITE);
        fromUserTextView.setTextColor(Color.parseColor("#FFE037"));
        toUserTextView.setTextColor(Color.parseColor("#FFE037"));

        if (data.sendUser != null) {
            ChatBubble chatBubble = StoreCache.getChatBubble(data.sendUser.chatBubbleId);
            if (chatBubble == null && PageUrlUtil.isAtLeastLevel1(data.sendUser.aristocracyLevel)) {
                chatBubble = StoreCache.createAristocracyBubble();
            }
            if (chatBubble != null) {

                GlideUtils.loadTypedImage(context, (View) bubbleStartTop, chatBubble.getOne());
                GlideUtils.loadTypedImage(context, (View) bubbleEndTop, chatBubble.getTwo());
                GlideUtils.loadTypedImage(context, (View) bubbleStartBottom, chatBubble.getThree());
                GlideUtils.loadTypedImage(context, (View) bubbleEndBottom, chatBubble.getFour());
                GlideUtils.loadTypedImage(context, llContent, chatBubble.getFiveAndroid());

                if (!TextUtils.isEmpty(chatBubble.getFontColor())) {
                    // Color.parseColor throws IllegalArgumentException if it cannot parse the
                    // stored string.
                    int color = Color.parseColor(chatBubble.getFontColor());
                    sentTextView.setTextColor(color);
                    toTextView.setTextColor(color);
                    fromUserTextView.setTextColor(color);
                    toUserTextView.setTextColor(color);
                }
            }

            fromLevelView.setUserIcons(data.sendUser.aristocracyLevel, data.sendUser.aristocracyIcon, data.sendUser.iRichLevel, 0);
            // Names are cut at 5 here, half the limit used for entry messages.
            fromUserTextView.setText(TextFormatUtils.truncateTextWithEllipsis(data.sendUser.sNickName, 5));
        } else {
            fromUserTextView.setText("");
        }

        // The receiver does not affect the bubble or the colors; only the sender's bubble styles
        // the item.
        if (data.acceptUser != null) {
            toLevelView.setUserIcons(data.acceptUser.aristocracyLevel, data.acceptUser.aristocracyIcon, data.acceptUser.iRichLevel, 0);
            toUserTextView.setText(TextFormatUtils.truncateTextWithEllipsis(data.acceptUser.sNickName, 5));
        } else {
            toUserTextView.setText("");
        }

        GlideUtils.loadImage(context, chatGiftImg, data.giftImg);

        // A count of 0 or 1 hides the label. For example, a giftNum of 3 shows the label with
        // chat_gift_num formatted from the string "3".
        if (data.giftNum <= 1) {
            giftNumTextView.setVisibility(View.GONE);
        } else {
            // Appending "" turns the count into a String for the format argument.
            giftNumTextView.setText(ResourceUtils.getString(R.string.chat_gift_num, data.giftNum + ""));
            giftNumTextView.setVisibility(View.VISIBLE);
        }
    }
}
