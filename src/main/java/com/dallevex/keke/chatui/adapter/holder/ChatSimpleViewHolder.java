/*
 * Binds a chat row with the user header (avatar, nickname, role tag, level, fan medal, bubble),
 * formatted message text and an optional action icon at the text's end. bind resets the bubble
 * images and text colour, fills the header when userInfo exists, then sets the text through
 * ChatTextFormatter and installs a long-press copy dialog. entity.type, together with the room
 * mode or the current user's seat state, picks the icon. The text's end margin is set only when
 * that icon ends up visible.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.ChatSimpleInfo;
import com.dallevex.keke.chatui.parser.ChatTextFormatter;
import com.melnotia.maimai.common.util.ClipboardUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.ChatBubble;
import com.melnotia.maimai.StoreCache;
import com.melnotia.maimai.ui.dialog.DialogBuilder;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.FansMemberMedalView;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.PageUrlUtil;

import tv.master.module.im.R;

/**
 * 简单消息 ViewHolder
 *
 */

public class ChatSimpleViewHolder extends ChatBaseViewHolder<ChatSimpleInfo> {


    public ChatSimpleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, final ChatSimpleInfo entity) {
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

        ImageView otherImage = getView(R.id.iv_item_chat_simple_other);

        // init view
        ivStartTop.setImageDrawable(null);
        ivEndTop.setImageDrawable(null);
        ivStartBottom.setImageDrawable(null);
        ivEndBottom.setImageDrawable(null);
        textMessage.setTextColor(Color.WHITE);
        bubbleLayout.setBackgroundResource(R.drawable.bubble_default);

        // fill data
        if (entity.userInfo == null) {
            avatarView.setImageResource(R.drawable.ic_chat_room_user_avatar);
            nickName.setText("");
            permissionView.setVisibility(View.GONE);
            levelView.setVisibility(View.GONE);
            fansMemberMedalView.setVisibility(View.GONE);
        } else {
            GlideUtils.loadCenterCropImage(context, avatarView, entity.userInfo.sAvatar, R.drawable.ic_chat_room_user_avatar);
            bindClickListeners(avatarView, entity.userInfo);

            nickName.setText(entity.userInfo.sNickName);
            TextFormatUtils.setLevelTextColor(nickName, entity.userInfo.aristocracyLevel,entity.userInfo.showNickColor,  ResourceUtils.getColor(R.color.white));
            levelView.setVisibility(View.VISIBLE);
            levelView.setIcon(entity.userInfo.displayTitles);

            if (null == entity.userInfo.fansGroupMemberMedal) {
                fansMemberMedalView.setVisibility(View.GONE);
            } else {
                fansMemberMedalView.setVisibility(View.VISIBLE);
                fansMemberMedalView.setData(entity.userInfo.fansGroupMemberMedal);
            }

            // user permission view
            int permission = 0;
            if (RoomManagerUtils.getRoomInfo() != null
                    && RoomManagerUtils.getRoomInfo().mPermissions != null
                    && RoomManagerUtils.getRoomInfo().mPermissions.containsKey(entity.userInfo.lUid)) {
                permission = RoomManagerUtils.getRoomInfo().mPermissions.get(entity.userInfo.lUid);
            }

            // Values 1 and 3 give the admin tag and 2 and 4 the receptionist tag; any other value
            // hides it. For example, an entry of 3 shows the admin tag.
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

            // The bubble from the user's chatBubbleId wins; the aristocracy bubble is used only
            // when none is found and isAtLeastLevel1 accepts the level.
            ChatBubble bubbleInfo = StoreCache.getChatBubble(entity.userInfo.chatBubbleId);
            if (null == bubbleInfo && PageUrlUtil.isAtLeastLevel1(entity.userInfo.aristocracyLevel)) {
                bubbleInfo = StoreCache.createAristocracyBubble();
            }

            if (null != bubbleInfo) {
                // getOne to getFour feed the start-top, end-top, start-bottom and end-bottom
                // corners, and getFiveAndroid is the bubble layout's background.
                GlideUtils.loadTypedImage(context, (View) ivStartTop, bubbleInfo.getOne());
                GlideUtils.loadTypedImage(context, (View) ivEndTop, bubbleInfo.getTwo());
                GlideUtils.loadTypedImage(context, (View) ivStartBottom, bubbleInfo.getThree());
                GlideUtils.loadTypedImage(context, (View) ivEndBottom, bubbleInfo.getFour());

                GlideUtils.loadTypedImage(context, bubbleLayout, bubbleInfo.getFiveAndroid());

                // A non-empty font colour replaces white and must be a form Color.parseColor
                // accepts, or it throws IllegalArgumentException.
                if (!TextUtils.isEmpty(bubbleInfo.getFontColor())) {
                    textMessage.setTextColor(Color.parseColor(bubbleInfo.getFontColor()));
                }
            }
        }

        // bind text content
        textMessage.setText(ChatTextFormatter.formatLarge(entity.content));
        // The view shows ChatTextFormatter.formatLarge of the content, while the copy action puts
        // ChatTextFormatter.toPlainText of the same content on the clipboard, not the displayed
        // text. The listener is replaced on every bind, so it always captures the current entity.
        textMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The cast requires context to be an Activity, or a long press throws
                // ClassCastException. The copy happens only when the dialog is confirmed.
                DialogBuilder.show((Activity) context, ResourceUtils.getString(R.string.copy), new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ClipboardUtils.copy(ChatTextFormatter.toPlainText(entity.content));
                    }
                });
                // Returning true marks the long press as handled.
                return true;
            }
        });

        // Requires the text view's layout params to be FrameLayout params. The margin is reset to
        // 0 first, so a margin from an earlier bind is not kept when the icon ends up hidden.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textMessage.getLayoutParams();
        params.setMarginEnd(0);
        switch (entity.type) {
            // Type 1 shows the focus icon except in room modes 2 and 3, where the icon is hidden.
            case 1:
                int mode = RoomManagerUtils.getMode();
                if (mode == 3 || mode == 2) {
                    otherImage.setVisibility(View.GONE);
                } else {
                    otherImage.setVisibility(View.VISIBLE);
                    otherImage.setImageResource(R.drawable.ic_chat_simple_focus);
                }
                break;
            // Type 2 shows the mic icon only while the current user is not in a seat.
            case 2:
                if (RoomManagerUtils.isCurrentUserInSeat()) {   // 已上麦
                    otherImage.setVisibility(View.GONE);
                } else {
                    otherImage.setVisibility(View.VISIBLE);
                    otherImage.setImageResource(R.drawable.ic_chat_simple_mic);
                }
                break;
            case 3:     // 普通消息
                otherImage.setVisibility(View.VISIBLE);
                otherImage.setImageResource(R.drawable.ic_chat_simple_chat);
                break;
            case 4:        // 礼物消息
                otherImage.setVisibility(View.VISIBLE);
                otherImage.setImageResource(R.drawable.ic_chat_simple_gift);
                break;
            // Types 5 and 6 share the lucky-gift icon; any type without a case hides the icon.
            case 5:
            case 6:
                otherImage.setVisibility(View.VISIBLE);
                otherImage.setImageResource(R.drawable.ic_chat_simple_luckygift);
                break;
            default:
                otherImage.setVisibility(View.GONE);
                break;
        }

        // The 41 dp margin follows the icon's final visibility. For example, type 2 with the user
        // off-seat shows the mic icon and gets 41 dp, while type 1 in mode 3 keeps 0.
        if (otherImage.getVisibility() == View.VISIBLE) {
            params.setMarginEnd(ResourceUtils.dpToPx(context, 41));
        }

    }
}
