package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

/**
 * One banner of the room's ad strip. objType says what a tap opens: 1 a room (roomId), 2 a web
 * page (toUrl), 3-8 a game or panel, 9 and 10 a half-screen web page (toUrl). It shows from
 * startTime to endTime (seconds, both included).
 */
public class RoomBannerInfo implements Serializable {
    public int objType;
    public long roomId;
    public String toUrl;
    public String imgUrl;
    public long startTime;
    public long endTime;
}
