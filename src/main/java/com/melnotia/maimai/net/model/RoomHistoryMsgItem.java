/*
 * One past chat line of a room. It holds the sender's id, nick, avatar, levels, title icons, fans
 * group medal and bubble id, plus the content, an int type and a nick color flag.
 */
package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.user.UserIconBean;
import java.io.Serializable;
import java.util.List;

public class RoomHistoryMsgItem implements Serializable {
    public String aristocracyIcon;
    public int aristocracyLevel;
    public String avatar;
    public int charmLevel;
    public long chatBubbleId;
    public String content;
    public List<UserIconBean> displayTitles;
    public String fansGroupMemberMedal;
    public String nick;
    public int richLevel;
    public boolean showNickColor;
    public int type;
    public long userId;
}
