package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/**
 * A lucky-bag line in the room chat (MessageInfo.TYPE_LUCKYBAG): the bag that was opened
 * (luckyGift) and the gift it gave (gift).
 */
public class ChatLuckyBagInfo {
    public RoomUserInfo sendUser;
    public RoomUserInfo acceptUser;
    public Gift luckyGift;
    public Gift gift;
}
