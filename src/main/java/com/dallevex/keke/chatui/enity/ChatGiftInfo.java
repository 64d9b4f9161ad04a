package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/**
 * A gift line in the room chat (MessageInfo.TYPE_GIFT): who sent how many of which gift to whom.
 */
public class ChatGiftInfo {
    public RoomUserInfo sendUser;
    public RoomUserInfo acceptUser;
    public String giftImg;
    public int giftNum;
}
