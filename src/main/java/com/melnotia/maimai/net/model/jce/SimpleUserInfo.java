package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.UserIconBean;

import java.io.Serializable;
import java.util.List;

/** The short form of a user carried by notifies and lists. */
public class SimpleUserInfo implements Serializable {
    public long uid;
    public String nickname;
    public String avatar;
    public List<UserIconBean> displayTitles;
    public long chatBubbleId;

    /** The same user as a room user (for the message views). */
    public RoomUserInfo toRoomUserInfo() {
        RoomUserInfo info = new RoomUserInfo();
        info.lUid = uid;
        info.sNickName = nickname;
        info.sAvatar = avatar;
        info.displayTitles = displayTitles;
        info.chatBubbleId = chatBubbleId;
        return info;
    }
}
