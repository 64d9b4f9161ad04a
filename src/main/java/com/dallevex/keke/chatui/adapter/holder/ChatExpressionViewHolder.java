/*
 * Renders a chat item showing an expression image sent by a user, with the user's avatar,
 * nickname, level icon, fan medal, room role tag and chat bubble. Every bind resets the bubble
 * corners and background first, so a recycled row does not show the previous user's bubble. The
 * expression image loads even when the user is missing; in that case placeholders are shown and
 * the user-specific views are hidden. With a user, the role tag comes from the current room's
 * permission map, looked up by the user's uid. The bubble is the user's cached one or, if none is
 * cached, an aristocracy bubble for users who qualify.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.UserPositionInfo;
import com.melnotia.maimai.StoreCache;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.ChatBubble;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.FansMemberMedalView;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.PageUrlUtil;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import tv.master.module.im.R;

public class ChatExpressionViewHolder extends ChatBaseViewHolder<UserPositionInfo> {

    public ChatExpressionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int type, UserPositionInfo data) {
        ImageView userAvatar = getView(R.id.iv_chatroom_item_chat_avatar);
        UserLevelView itemLevel = getView(R.id.chat_item_level);
        TextView chatItemName = getView(R.id.chat_item_content_nick);
        PowerTextView chatItemPermission = getView(R.id.chat_item_permission);
        FansMemberMedalView fansMemberMedalView = getView(R.id.view_fansmedal);
        View bgLayout = getView(R.id.chat_bubble_content_layout);
        ImageView drawableImageView = getView(R.id.chat_item_expression_iv);
        ImageView bubbleStartTop = getView(R.id.bubble_starttop);
        ImageView bubbleEndTop = getView(R.id.bubble_endtop);
        ImageView bubbleStartBottom = getView(R.id.bubble_startbottom);
        ImageView bubbleEndBottom = getView(R.id.bubble_endbottom);

        bubbleStartTop.setImageDrawable(null);
        bubbleEndTop.setImageDrawable(null);
        bubbleStartBottom.setImageDrawable(null);
        bubbleEndBottom.setImageDrawable(null);
        bgLayout.setBackgroundResource(R.drawable.bubble_default);

        // Loaded before the user check, so the expression appears even without sender info.
        GlideUtils.loadView(context, (View) drawableImageView, GlideUtils.getDrawableUri(data.position));
        if (data.user == null) {
            userAvatar.setImageResource(R.drawable.ic_chat_room_user_avatar);
            chatItemName.setText("");
            chatItemPermission.setVisibility(View.GONE);
            itemLevel.setVisibility(View.GONE);
            fansMemberMedalView.setVisibility(View.GONE);
        } else {
            GlideUtils.loadCenterCropImage(context,
                    userAvatar,
                    data.user.sAvatar,
                    R.drawable.ic_chat_room_user_avatar);
            // Only the avatar is made clickable; a click reports this user through the adapter's
            // ItemActionListener.
            bindClickListeners(userAvatar, data.user);

            chatItemName.setText(data.user.sNickName);
            // The name color is chosen from the aristocracy level and showNickColor, with white
            // passed as the default color.
            TextFormatUtils.setLevelTextColor(chatItemName, data.user.aristocracyLevel, data.user.showNickColor, ResourceUtils.getColor(R.color.white));

            itemLevel.setVisibility(View.VISIBLE);
            itemLevel.setIcon(data.user.displayTitles);
            // Both branches set visibility, because a recycled row may carry the previous state.
            if(data.user.fansGroupMemberMedal == null){
                fansMemberMedalView.setVisibility(View.GONE);
            }else{
                fansMemberMedalView.setVisibility(View.VISIBLE);
                fansMemberMedalView.setData(data.user.fansGroupMemberMedal);
            }
            // Stays 0, meaning no tag, when there is no room info, no permission map, or no entry
            // for this uid.
            int permission = 0;
            if (RoomManagerUtils.getRoomInfo() != null
                    && RoomManagerUtils.getRoomInfo().mPermissions != null
                    && RoomManagerUtils.getRoomInfo().mPermissions.containsKey(data.user.lUid)) {
                permission = RoomManagerUtils.getRoomInfo().mPermissions.get(data.user.lUid);
            }
            // Codes 1 and 3 share the admin tag and codes 2 and 4 share the receptionist tag; any
            // other value hides the tag. For example, permission 3 sets the #05DEFF to #05C5FF
            // gradient and the room_tag_admin text.
            switch (permission) {
                // 管理员
                case 1:
                case 3: {
                    chatItemPermission.setBgGradientColor(new int[]{Color.parseColor("#05DEFF"), Color.parseColor("#05C5FF")});
                    chatItemPermission.setText(R.string.room_tag_admin);
                    chatItemPermission.setVisibility(View.VISIBLE);
                    break;
                }
                // 驻场
                case 2:
                case 4: {
                    chatItemPermission.setBgGradientColor(new int[]{Color.parseColor("#FDCB2E"), Color.parseColor("#FF8F77")});
                    chatItemPermission.setText(R.string.room_tag_receptionist);
                    chatItemPermission.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    chatItemPermission.setVisibility(View.GONE);
            }

            // Unlike the enter and gift holders, this one does not apply the bubble's font color
            // to any text.
            ChatBubble chatBubble = StoreCache.getChatBubble(data.user.chatBubbleId);
            if (chatBubble == null && PageUrlUtil.isAtLeastLevel1(data.user.aristocracyLevel)) {
                chatBubble = StoreCache.createAristocracyBubble();
            }
            if (chatBubble != null) {
                GlideUtils.loadTypedImage(context, (View) bubbleStartTop, chatBubble.getOne());
                GlideUtils.loadTypedImage(context, (View) bubbleEndTop, chatBubble.getTwo());
                GlideUtils.loadTypedImage(context, (View) bubbleStartBottom, chatBubble.getThree());
                GlideUtils.loadTypedImage(context, (View) bubbleEndBottom, chatBubble.getFour());
                GlideUtils.loadTypedImage(context, bgLayout, chatBubble.getFiveAndroid());
            }
        }
    }
}
