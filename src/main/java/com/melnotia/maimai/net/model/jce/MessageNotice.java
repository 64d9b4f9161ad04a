/*
 * A room message notice: type, content, room id, the user's info, and charm and rich levels.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class MessageNotice implements Serializable {
    public int eType;
    public int iCharmLevel;
    public int iRichLevel;
    public long lRoomId;
    public String sContent;
    public RoomUserInfo tUserInfo;
}
