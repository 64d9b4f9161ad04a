/*
 * Message helpers: playing the configured notification sound through the shared media player,
 * collecting ids from system messages and from FAQ chat items with sender code 2 into string sets,
 * and hashing text to a lowercase MD5 hex string.
 */
package com.melnotia.maimai.utils;

import com.blankj.utilcode.util.EncryptUtils;
import com.melnotia.maimai.net.model.faq.FaqChatItem;
import com.melnotia.maimai.net.model.systemmsg.SystemMsg;
import com.melnotia.maimai.net.model.systemmsg.SystemMsgItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageUtils {
    private MessageUtils(){}

    public static void playNotificationSound(){
        // With no configured sound the method returns without touching the media player.
        if (StringUtils.isEmpty((CharSequence) CacheUtil.getGiftVoice2())){
            return;
        }
        MediaPlayerHelper.getInstance().play(CacheUtil.getGiftVoice2());
    }

    public static Set<String> getReceiverIds(List<SystemMsg> messages) {
        // The set drops duplicate ids, and a null message list yields an empty set.
        Set<String> userIds = new HashSet<>();
        if (messages != null) {
            for (SystemMsg msg : messages) {
                List<SystemMsgItem> items = msg.getList();
                for (SystemMsgItem item : items) {
                    userIds.add("" + item.getReceiveId());
                }
            }
        }
        return userIds;
    }

    public static Set<String> collectFaqUserIds(List<FaqChatItem> messages) {
        Set<String> ids = new HashSet<>();
        if (messages != null) {
            for (FaqChatItem item : messages) {
                // Only items with sender code 2 are kept, and the id collected is the item's own
                // id field.
                if (item.sender == 2) {
                    ids.add("" + item.id);
                }
            }
        }
        return ids;
    }

    public static String normalizeToLowerCase(String text) {
        // Returns the lowercase hex MD5 digest of the text; e.g. "abc" becomes
        // 900150983cd24fb0d6963f7d28e17f72.
        return EncryptUtils.encryptMD5ToString(text).toLowerCase();
    }
}
