package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.PlayerInfo;

/**
 * A PK start line in the room chat (MessageInfo.TYPE_PKSTART), shown with the starter's avatar.
 */
public class ChatPKStartInfo {
    public PlayerInfo starter;
    public long gameId;
    public String message;
    public GameInfo gameInfo;
}
