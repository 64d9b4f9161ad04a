package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/**
 * A room-entry line in the room chat (MessageInfo.TYPE_ENTER): the user who came in.
 */
public class ChatEnterInfo {
    public RoomUserInfo userInfo;
}
