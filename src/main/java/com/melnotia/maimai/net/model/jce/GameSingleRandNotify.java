/*
 * Serializable random-number result with its type, emoji id and the operating room user.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GameSingleRandNotify implements Serializable {
    public int eType;
    public int iEmojiId;
    public int iRandNum;
    public RoomUserInfo tOPerator;
}
