/*
 * Turns chat messages from two sources, stored room history items and live push notices, into
 * MessageInfo objects for the chat UI. Both toMessageInfo overloads branch on the same message
 * type numbers (0 text, 1 image, 2 global text, 4 animated expression), wrap the content in a
 * typed holder and call setData with the same code for each type, and return null for any other
 * type. Expression messages carry JSON content that parseExpressionEmojiId decodes into an emoji
 * id and a random number, and resolveExpressionIndex maps that pair to a frame resource id. Game
 * notifications reuse the same mapping, and every helper is static and keeps no state.
 */
package com.melnotia.maimai.module.chatroom;

import android.text.TextUtils;

import com.dallevex.keke.chatui.enity.ChatSimpleInfo;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.dallevex.keke.chatui.enity.UserPositionInfo;
import com.dallevex.keke.chatui.enity.UserStringInfo;
import com.dallevex.keke.chatui.enity.UserTextInfo;
import com.melnotia.maimai.module.chatroom.pojo.ExpressionContentInfo;
import com.melnotia.maimai.module.expression.ExpressionCatalog;
import com.melnotia.maimai.module.expression.ExpressionItem;
import com.melnotia.maimai.net.model.RoomHistoryMsgItem;
import com.melnotia.maimai.net.model.jce.GameSingleRandNotify;
import com.melnotia.maimai.net.model.jce.MessageNotice;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.utils.GsonUtils;
import com.melnotia.maimai.utils.ImageUploadUtils;
import com.melnotia.maimai.utils.StringUtils;

public class ChatMessageConverter {

    /**
     * Private, so no instances can be created outside this class; every member is static.
     */
    private ChatMessageConverter() {
    }

    /**
     * Returns null for a null item or for a type other than 0, 1, 2 or 4. One RoomUserInfo is
     * filled from the item's flat user fields, and whichever branch runs uses it as the sender.
     */
    public static MessageInfo toMessageInfo(RoomHistoryMsgItem item) {
        if (item == null) {
            return null;
        }
        RoomUserInfo userInfo = new RoomUserInfo();
        userInfo.lUid = item.userId;
        userInfo.sNickName = item.nick;
        userInfo.sAvatar = item.avatar;
        userInfo.iRichLevel = item.richLevel;
        userInfo.iCharmLevel = item.charmLevel;
        userInfo.aristocracyLevel = item.aristocracyLevel;
        userInfo.aristocracyIcon = item.aristocracyIcon;
        userInfo.chatBubbleId = item.chatBubbleId;
        userInfo.displayTitles = item.displayTitles;
        userInfo.fansGroupMemberMedal = item.fansGroupMemberMedal;
        userInfo.showNickColor = item.showNickColor;

        // The type-to-setData mapping matches the notice overload below: 0 gives 1, 1 gives 8, 4
        // gives 4 and 2 gives 6.
        switch (item.type) {
            case 0: {
                //文字消息
                ChatSimpleInfo chatSimpleInfo = new ChatSimpleInfo();
                chatSimpleInfo.userInfo = userInfo;
                chatSimpleInfo.content = item.content;
                MessageInfo info = new MessageInfo();
                info.setData(1, chatSimpleInfo);
                return info;
            }
            case 1: {
                //图片消息
                UserStringInfo userStringInfo = new UserStringInfo();
                userStringInfo.user = userInfo;
                // History image content is passed on unchanged, while the live notice path runs it
                // through buildThumbnailUrl first.
                userStringInfo.text = item.content;
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setData(8, userStringInfo);
                return messageInfo;
            }
            case 4: {
                //自定义动画消息
                UserPositionInfo userPositionInfo = new UserPositionInfo();
                userPositionInfo.user = userInfo;
                // position holds a frame resource id, or 0 when the content can't be parsed or
                // resolved.
                userPositionInfo.position = parseExpressionEmojiId(item.content);
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setData(4, userPositionInfo);
                return messageInfo;
            }
            case 2: {
                //全局文字消息
                UserTextInfo userTextInfo = new UserTextInfo();
                userTextInfo.user = userInfo;
                userTextInfo.text = item.content;
                MessageInfo info = new MessageInfo();
                info.setData(6, userTextInfo);
                return info;
            }
        }
        return null;
    }

    /**
     * notice must be non-null, since eType is read before any check; a missing tUserInfo yields
     * null. The RoomUserInfo built from tUserInfo then has its rich and charm levels overwritten
     * with the notice's own values.
     */
    public static MessageInfo toMessageInfo(MessageNotice notice) {
        int msgType = notice.eType;
        RoomUserInfo userInfo;
        if (notice.tUserInfo != null) {
            userInfo = new RoomUserInfo(notice.tUserInfo);
        } else {
            return null;
        }
        userInfo.iRichLevel = notice.iRichLevel;
        userInfo.iCharmLevel = notice.iCharmLevel;

        // An image notice with empty content skips this branch, and no later branch tests type 1,
        // so it ends in null.
        if (msgType == 1 && !TextUtils.isEmpty(notice.sContent)) {
            //图片消息
            UserStringInfo userStringInfo = new UserStringInfo();
            userStringInfo.text = ImageUploadUtils.buildThumbnailUrl(notice.sContent);
            userStringInfo.user = userInfo;
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setData(8, userStringInfo);
            return messageInfo;
        } else if (msgType == 2) {
            //全局文字消息
            UserTextInfo userTextInfo = new UserTextInfo();
            userTextInfo.user = userInfo;
            userTextInfo.text = notice.sContent;
            MessageInfo info = new MessageInfo();
            info.setData(6, userTextInfo);
            return info;
        } else if (msgType == 0) {
            //文字消息
            ChatSimpleInfo chatSimpleInfo = new ChatSimpleInfo();
            chatSimpleInfo.userInfo = userInfo;
            chatSimpleInfo.content = notice.sContent;
            MessageInfo info = new MessageInfo();
            info.setData(1, chatSimpleInfo);
            return info;
        } else if (msgType == 4) {
            //自定义动画消息
            UserPositionInfo userPositionInfo = new UserPositionInfo();
            userPositionInfo.user = userInfo;
            userPositionInfo.position = parseExpressionEmojiId(notice.sContent);
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setData(4, userPositionInfo);
            return messageInfo;
        }
        return null;
    }

    /**
     * Returns 0 for null or empty content, or when parsing throws (the exception is caught and
     * dropped) or gives null; otherwise it returns the frame resource id resolved from emojiId and
     * randNum.
     */
    public static int parseExpressionEmojiId(String content) {
        if (StringUtils.isEmpty(content)) {
            return 0;
        }
        ExpressionContentInfo info = null;
        try {
            info = GsonUtils.fromJson(content, ExpressionContentInfo.class);
        }catch (Exception e){

        }
        if (info == null) {
            return 0;
        }
        return resolveExpressionIndex(info.getEmojiId(), info.getRandNum());
    }


    /**
     * Returns a value taken from the expression's frameResIds array, not a position in it. 0
     * covers every miss: an unknown emojiId, a null or empty frame list, a play mode outside 1 to
     * 5, or a computed index out of range.
     */
    public static int resolveExpressionIndex(int emojiId, int randNum) {
        int index = randNum;
        ExpressionItem item = ExpressionCatalog.getExpression(emojiId);
        if (item != null && item.frameResIds != null && item.frameResIds.length > 0) {
            // 仅支持播放模式 1-5，模式 1、2 对随机数做偏移
            if (item.playMode == 1 ||
                    item.playMode == 2 ||
                    item.playMode == 3 ||
                    item.playMode == 4 ||
                    item.playMode == 5
                    ) {
                // Mode 1 reads randNum - 1, mode 2 reads randNum + 1, and modes 3 to 5 use randNum
                // as is. With 6 frames and randNum 6, mode 1 picks frameResIds[5], while mode 2
                // gets 7 and mode 3 gets 6, and both return 0.
                if (item.playMode == 1) {
                    index = randNum - 1;
                } else if (item.playMode == 2) {
                    index = randNum + 1;
                }
                if (index >= 0 && index < item.frameResIds.length) {
                    return item.frameResIds[index];
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * A null notification yields 0, the same no-frame value the other helpers return.
     */
    public static int resolveGameNotifyIndex(GameSingleRandNotify gameSingleRandNotify) {
        if (gameSingleRandNotify == null) {
            return 0;
        }
        return resolveExpressionIndex(gameSingleRandNotify.iEmojiId, gameSingleRandNotify.iRandNum);
    }
}
