/*
 * Binds a lucky-bag row made of four fixed tip texts, the sender and receiver names with level
 * icons, the bag name and a gift image. bind resets the bubble and applies default colours first.
 * If there is a sender, the sender's bubble restyles the background and can recolour all seven
 * text views at once. Sender, receiver, lucky gift and gift are each optional: a missing one
 * blanks its text or falls back to the default gift image.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.ChatLuckyBagInfo;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.ChatBubble;
import com.melnotia.maimai.StoreCache;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.PageUrlUtil;

import tv.master.module.im.R;

/**
 * 福袋消息 ViewHolder
 *
 */

public class ChatLuckyBagViewHolder extends ChatBaseViewHolder<ChatLuckyBagInfo> {
    public ChatLuckyBagViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The parameter has the same name as its type. Inside this method a simple name resolves to
     * the variable before the type, so ChatLuckyBagInfo.sendUser reads the parameter's field, not
     * a static member.
     */
    @Override
    public void bind(int position, ChatLuckyBagInfo ChatLuckyBagInfo) {
        View bubbleLayout = getView(R.id.ll_chatroom_item_chat_content);
        ImageView ivStartTop = getView(R.id.bubble_starttop);
        ImageView ivEndTop = getView(R.id.bubble_endtop);
        ImageView ivStartBottom = getView(R.id.bubble_startbottom);
        ImageView ivEndBottom = getView(R.id.bubble_endbottom);


        // init view
        ivStartTop.setImageDrawable(null);
        ivEndTop.setImageDrawable(null);
        ivStartBottom.setImageDrawable(null);
        ivEndBottom.setImageDrawable(null);
        bubbleLayout.setBackgroundResource(R.drawable.bubble_default);


        TextView tip1 = getView(R.id.tv_chatroom_item_1);
        TextView tip2 = getView(R.id.tv_chatroom_item_2);
        TextView tip3 = getView(R.id.tv_chatroom_item_3);
        TextView tip4 = getView(R.id.tv_chatroom_item_4);
        TextView fromUser = getView(R.id.chat_item_from_user);
        TextView toUser = getView(R.id.chat_item_to_user);
        TextView bagName = getView(R.id.chat_item_bag_name);
        ImageView giftIv = getView(R.id.chat_item_iv);


        // Both defaults are re-applied on every bind, so a bubble font colour set by an earlier
        // bind of this holder does not linger on the names or tips.
        String defaultColor = "#ffe037";
        String textColor = "#ffffff";
        fromUser.setTextColor(Color.parseColor(defaultColor));
        toUser.setTextColor(Color.parseColor(defaultColor));
        bagName.setTextColor(Color.parseColor(defaultColor));

        tip1.setTextColor(Color.parseColor(textColor));
        tip2.setTextColor(Color.parseColor(textColor));
        tip3.setTextColor(Color.parseColor(textColor));
        tip4.setTextColor(Color.parseColor(textColor));

        // Sender names go through the truncation helper with a limit of 7, and receiver names
        // below with a limit of 10.
        if (ChatLuckyBagInfo.sendUser != null) {
            // 发送的用户名
            fromUser.setText(TextFormatUtils.truncateTextWithEllipsis(
                    ChatLuckyBagInfo.sendUser.sNickName,7));
            // 发送的用户等级
            UserLevelView chatItemFromLevel = getView(R.id.chat_item_from_level);
            chatItemFromLevel.setUserIcons(ChatLuckyBagInfo.sendUser.aristocracyLevel,
                    ChatLuckyBagInfo.sendUser.aristocracyIcon,
                    ChatLuckyBagInfo.sendUser.iRichLevel, 0);

            // Only the sender decides the bubble. The sender's chatBubbleId lookup wins, and the
            // aristocracy bubble is the fallback when isAtLeastLevel1 accepts the sender's level.
            ChatBubble bubbleInfo = StoreCache.getChatBubble(ChatLuckyBagInfo.sendUser.chatBubbleId);
            if (null == bubbleInfo && PageUrlUtil.isAtLeastLevel1(ChatLuckyBagInfo.sendUser.aristocracyLevel)) {
                bubbleInfo = StoreCache.createAristocracyBubble();
            }

            if (null != bubbleInfo) {
                // getOne to getFour go to the four corner images, and getFiveAndroid goes to the
                // content layout's background.
                GlideUtils.loadTypedImage(context, (View) ivStartTop, bubbleInfo.getOne());
                GlideUtils.loadTypedImage(context, (View) ivEndTop, bubbleInfo.getTwo());
                GlideUtils.loadTypedImage(context, (View) ivStartBottom, bubbleInfo.getThree());
                GlideUtils.loadTypedImage(context, (View) ivEndBottom, bubbleInfo.getFour());

                GlideUtils.loadTypedImage(context, bubbleLayout, bubbleInfo.getFiveAndroid());

                // A non-empty font colour overrides both default colours on all seven text views,
                // so names and tips then share one colour. It must be a form Color.parseColor
                // accepts, or it throws IllegalArgumentException.
                if (!TextUtils.isEmpty(bubbleInfo.getFontColor())) {
                    int color = Color.parseColor(bubbleInfo.getFontColor());
                    fromUser.setTextColor(color);
                    toUser.setTextColor(color);
                    bagName.setTextColor(color);

                    tip1.setTextColor(color);
                    tip2.setTextColor(color);
                    tip3.setTextColor(color);
                    tip4.setTextColor(color);
                }
            }
        } else {
            // With no sender, the default bubble and colours set above stay, and only the sender
            // name is blanked.
            fromUser.setText("");
        }

        if (ChatLuckyBagInfo.acceptUser != null) {
            // 接收的用户名
            toUser.setText(TextFormatUtils.truncateTextWithEllipsis(ChatLuckyBagInfo.acceptUser.sNickName,10));
            // 接收的用户等级
            UserLevelView chatItemToLevel = getView(R.id.chat_item_to_level);
            chatItemToLevel.setUserIcons(ChatLuckyBagInfo.acceptUser.aristocracyLevel,
                    ChatLuckyBagInfo.acceptUser.aristocracyIcon,
                    ChatLuckyBagInfo.acceptUser.iRichLevel, 0);
        } else {
            toUser.setText("");
        }

        if (ChatLuckyBagInfo.luckyGift != null) {
            // 礼包名
            bagName.setText(ChatLuckyBagInfo.luckyGift.getGiftName());
        } else {
            bagName.setText("");
        }

        // A present gift loads its URL with the default gift drawable passed as fallback; a null
        // gift sets that drawable directly, replacing any image from an earlier bind.
        if (ChatLuckyBagInfo.gift != null) {
            // 礼物图片
            GlideUtils.loadImage(context, giftIv, ChatLuckyBagInfo.gift.getGUrl(), R.drawable.ic_gift_default);
        } else {
            giftIv.setImageResource(R.drawable.ic_gift_default);
        }

        // tip
        tip1.setText(ResourceUtils.getString(R.string.room_luckybag_tip1));
        // Like tip1, these are fixed resource strings that do not depend on the entity, but they
        // are still set on every bind.
        tip2.setText(ResourceUtils.getString(R.string.room_luckybag_tip2));
        tip3.setText(ResourceUtils.getString(R.string.room_luckybag_tip3));
        tip4.setText(ResourceUtils.getString(R.string.room_luckybag_tip4));
    }
}
