package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/**
 * A user's line in the room chat (MessageInfo.TYPE_SIMPLE). type picks the action icon shown at
 * the end of the line: 1 follow, 2 take a mic, 3 chat, 4 gift, 5 and 6 lucky gift, 0 none.
 */
public class ChatSimpleInfo {
    public RoomUserInfo userInfo;
    public CharSequence content;
    public int type;
}
