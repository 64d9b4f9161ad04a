package com.dallevex.keke.chatui.enity;

/**
 * A system line in the room chat (MessageInfo.TYPE_SYSTEM). type: 0 system message, 1 room note,
 * 2 welcome to uid, 3 PK support (gameRoomId, playerId), 4 link (toUrl), 5 jump (jumpWebType,
 * toUrl, buttonText), 6 sing end of uid, 7 lucky gift (giftId), 8 ludo over. clickNum counts the
 * taps on the line's button.
 */
public class ChatSystemInfo {
    public int type;
    public long uid;
    public String title;
    public String content;
    public int clickNum;
    public long giftId;
    public long playerId;
    public long gameRoomId;
    public int jumpWebType;
    public String buttonText;
    public String toUrl;
}
