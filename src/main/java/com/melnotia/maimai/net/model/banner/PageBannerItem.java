package com.melnotia.maimai.net.model.banner;

import java.io.Serializable;

/**
 * One banner of a page: its image and where a tap leads (jumpType 1 opens stourl in a web page,
 * 2 enters the room toRoomId).
 */
public class PageBannerItem implements Serializable {
    public String imgUrl;
    public int jumpType;
    public String stourl;
    public long toRoomId;
}
