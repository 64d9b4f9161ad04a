/*
 * Binds a chat row showing a user's avatar, nickname, role tag, level, fan medal and message text
 * inside a decorated bubble. bind first resets the bubble corners, text colour, background and
 * underline. It then fills the user details when entity.user is present. The role tag comes from
 * the current room's permission map, and the bubble comes from StoreCache, with an aristocracy
 * bubble as fallback for qualifying users. With no user, the default bubble stays and the role,
 * level and medal views are hidden.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.UserStringInfo;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.ChatBubble;
import com.melnotia.maimai.StoreCache;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.FansMemberMedalView;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.PageUrlUtil;

import tv.master.module.im.R;

/**
 * 图片 ViewHolder
 *
 */

public class ChatImageViewHolder extends ChatBaseViewHolder<UserStringInfo> {

    public ChatImageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, final UserStringInfo entity) {
        ImageView avatarView = getView(R.id.iv_chatroom_item_chat_avatar);
        TextView nickName = getView(R.id.chat_item_content_nick);
        PowerTextView permissionView = getView(R.id.chat_item_permission);
        UserLevelView levelView = getView(R.id.chat_item_level);
        FansMemberMedalView fansMemberMedalView = getView(R.id.view_fansmedal);
        View bubbleLayout = getView(R.id.chat_bubble_content_layout);
        TextView textMessage = getView(R.id.chat_item_content_text);
        ImageView ivStartTop = getView(R.id.bubble_starttop);
        ImageView ivEndTop = getView(R.id.bubble_endtop);
        ImageView ivStartBottom = getView(R.id.bubble_startbottom);
        ImageView ivEndBottom = getView(R.id.bubble_endbottom);


        // init view
        ivStartTop.setImageDrawable(null);
        ivEndTop.setImageDrawable(null);
        ivStartBottom.setImageDrawable(null);
        ivEndBottom.setImageDrawable(null);
        textMessage.setTextColor(Color.WHITE);
        bubbleLayout.setBackgroundResource(R.drawable.bubble_default);
        // setFlags replaces the whole paint flag set with underline only, which drops
        // anti-aliasing; the next line turns it back on, so the two calls must stay in this order.
        textMessage.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        textMessage.getPaint().setAntiAlias(true);
        textMessage.setText(entity.text);

        // fill data
        if (entity.user == null) {
            avatarView.setImageResource(R.drawable.ic_chat_room_user_avatar);
            nickName.setText("");
            permissionView.setVisibility(View.GONE);
            levelView.setVisibility(View.GONE);
            fansMemberMedalView.setVisibility(View.GONE);
        } else {
            GlideUtils.loadCenterCropImage(context, avatarView, entity.user.sAvatar, R.drawable.ic_chat_room_user_avatar);
            bindClickListeners(avatarView, entity.user);

            nickName.setText(entity.user.sNickName);
            TextFormatUtils.setLevelTextColor(nickName, entity.user.aristocracyLevel,entity.user.showNickColor,  ResourceUtils.getColor(R.color.white));
            levelView.setVisibility(View.VISIBLE);
            levelView.setIcon(entity.user.displayTitles);

            if (null == entity.user.fansGroupMemberMedal) {
                fansMemberMedalView.setVisibility(View.GONE);
            } else {
                fansMemberMedalView.setVisibility(View.VISIBLE);
                fansMemberMedalView.setData(entity.user.fansGroupMemberMedal);
            }

            // user permission view
            int permission = 0;
            if (RoomManagerUtils.getRoomInfo() != null
                    && RoomManagerUtils.getRoomInfo().mPermissions != null
                    && RoomManagerUtils.getRoomInfo().mPermissions.containsKey(entity.user.lUid)) {
                permission = RoomManagerUtils.getRoomInfo().mPermissions.get(entity.user.lUid);
            }

            // Values 1 and 3 give the admin tag and 2 and 4 the receptionist tag, each with its
            // own gradient; anything else hides the tag. For example, a map entry of 4 shows the
            // receptionist tag.
            if (permission == 1 || permission == 3) {
                permissionView.setBgGradientColor(new int[]{Color.parseColor("#05DEFF"), Color.parseColor("#05C5FF")});
                permissionView.setText(R.string.room_tag_admin);
                permissionView.setVisibility(View.VISIBLE);
            } else if (permission == 2 || permission == 4) {
                permissionView.setBgGradientColor(new int[]{Color.parseColor("#FDCB2E"), Color.parseColor("#FF8F77")});
                permissionView.setText(R.string.room_tag_receptionist);
                permissionView.setVisibility(View.VISIBLE);
            } else {
                permissionView.setVisibility(View.GONE);
            }

            // The bubble found by the user's chatBubbleId wins. Only when none is found and
            // isAtLeastLevel1 accepts the aristocracy level is the aristocracy bubble used;
            // otherwise the default bubble stays.
            ChatBubble bubbleInfo = StoreCache.getChatBubble(entity.user.chatBubbleId);
            if (null == bubbleInfo && PageUrlUtil.isAtLeastLevel1(entity.user.aristocracyLevel)) {
                bubbleInfo = StoreCache.createAristocracyBubble();
            }

            if (null != bubbleInfo) {
                // getOne to getFour feed the start-top, end-top, start-bottom and end-bottom
                // corner images, and getFiveAndroid becomes the bubble layout's background.
                GlideUtils.loadTypedImage(context, (View) ivStartTop, bubbleInfo.getOne());
                GlideUtils.loadTypedImage(context, (View) ivEndTop, bubbleInfo.getTwo());
                GlideUtils.loadTypedImage(context, (View) ivStartBottom, bubbleInfo.getThree());
                GlideUtils.loadTypedImage(context, (View) ivEndBottom, bubbleInfo.getFour());

                GlideUtils.loadTypedImage(context, bubbleLayout, bubbleInfo.getFiveAndroid());

                // An empty font colour keeps the white set above. A non-empty one must be a form
                // Color.parseColor accepts, such as #RRGGBB, or it throws
                // IllegalArgumentException.
                if (!TextUtils.isEmpty(bubbleInfo.getFontColor())) {
                    textMessage.setTextColor(Color.parseColor(bubbleInfo.getFontColor()));
                }
            }

        }
    }
}
