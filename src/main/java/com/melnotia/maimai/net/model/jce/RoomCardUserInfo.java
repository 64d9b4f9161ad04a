package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.FansGroupMedal;

import java.io.Serializable;
import java.util.List;

/**
 * The user card shown for a user in a room.
 */
public class RoomCardUserInfo implements Serializable {
    public long uid;
    public long kitoId;
    public String nickname;
    public String avatar;
    public int gender;
    public long birthday;
    /** the viewer's relation to this user (3: already followed) */
    public int relation;
    public Family family;
    public int richLevel;
    public int charmLevel;
    public String richIcon;
    public String charmIcon;
    public boolean officialHost;
    public FansGroupMedal fansGroupMedal;
    public int medalNum;
    public List<String> medalList;
    public String profileIcon;
    public String profileStartColor;
    public String profileEndColor;
    public List<String> skills;

    /** The same user as a room user (for the seat and message views). */
    public RoomUserInfo toRoomUserInfo() {
        RoomUserInfo info = new RoomUserInfo();
        info.lUid = uid;
        info.iMMId = (int) kitoId;
        info.sNickName = nickname;
        info.sAvatar = avatar;
        info.iRichLevel = richLevel;
        info.iCharmLevel = charmLevel;
        return info;
    }
}
