/*
 * Serializable notification with a title and content plus player, room and game-room ids.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GamePKSupportNotify implements Serializable {
    public String content;
    public long gameRoomId;
    public long playerId;
    public long roomId;
    public String title;
}
