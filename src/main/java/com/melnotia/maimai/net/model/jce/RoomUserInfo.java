/*
 * Holds one user's profile as shown in a room: levels, equipment, badges, light wave and block
 * state. Three constructors fill it from plain values, from another instance, or from a UserInfo
 * profile. The no-argument constructor leaves every field at its default. SimpleUserInfo and
 * several notify types build or carry instances of it.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.net.model.user.UserIconBean;
import java.io.Serializable;
import java.util.List;

public class RoomUserInfo implements Serializable {
    public String aristocracyIcon;
    public int aristocracyLevel;
    public RoomSeatUserBlockNotify.BlockUser blockUser;
    public long chatBubbleId;
    public List<UserIconBean> displayTitles;
    public String fansGroupMemberMedal;
    public EquipInfo head;
    public HostTask hostTask;
    public int iCharmLevel;
    public int iId;
    public int iRichLevel;
    public int iMMId;
    public boolean faker;
    public EquipInfo horse;
    public long likeValue;
    public long lUid;
    public String sAvatar;
    public String sNick;
    public String sNickName;
    public SeatLightWave seatLightWave;
    public boolean showNickColor;

    public RoomUserInfo() {
    }

    /**
     * Fields that are not parameters stay at their defaults (0, null or false): iId, blockUser,
     * chatBubbleId, displayTitles, fansGroupMemberMedal, hostTask, faker and showNickColor.
     */
    public RoomUserInfo(long lUid, String sNick, String sAvatar, int iRichLevel, int iCharmLevel, int iMMId,
                        EquipInfo head, long likeValue, EquipInfo horse, int aristocracyLevel,
                        String aristocracyIcon, SeatLightWave seatLightWave) {
        this.lUid = lUid;
        this.sNick = sNick;
        // sNickName gets the same nick as sNick, so both name fields start equal.
        this.sNickName = sNick;
        this.sAvatar = sAvatar;
        this.iRichLevel = iRichLevel;
        this.iCharmLevel = iCharmLevel;
        this.iMMId = iMMId;
        this.head = head;
        this.likeValue = likeValue;
        this.horse = horse;
        this.aristocracyLevel = aristocracyLevel;
        this.aristocracyIcon = aristocracyIcon;
        this.seatLightWave = seatLightWave;
    }

    /** A copy of other (the lists and equipment are shared). */
    public RoomUserInfo(RoomUserInfo other) {
        // Each field is copied one by one, so a field added to the class must also be added here,
        // or copies will silently drop it.
        aristocracyIcon = other.aristocracyIcon;
        aristocracyLevel = other.aristocracyLevel;
        blockUser = other.blockUser;
        chatBubbleId = other.chatBubbleId;
        displayTitles = other.displayTitles;
        fansGroupMemberMedal = other.fansGroupMemberMedal;
        head = other.head;
        hostTask = other.hostTask;
        iCharmLevel = other.iCharmLevel;
        iId = other.iId;
        iRichLevel = other.iRichLevel;
        iMMId = other.iMMId;
        faker = other.faker;
        horse = other.horse;
        likeValue = other.likeValue;
        lUid = other.lUid;
        sAvatar = other.sAvatar;
        sNick = other.sNick;
        sNickName = other.sNickName;
        seatLightWave = other.seatLightWave;
        showNickColor = other.showNickColor;
    }

    /** The room form of a user's profile. */
    public RoomUserInfo(UserInfo user) {
        // Only these fields carry over; head, horse, likeValue, iId, blockUser, seatLightWave and
        // hostTask stay at their defaults. A null user throws NullPointerException at the first
        // read.
        lUid = user.lUid;
        sNick = user.sNick;
        // As in the value constructor, sNickName is given the same nick as sNick.
        sNickName = user.sNick;
        sAvatar = user.sAvatar;
        iCharmLevel = user.iCharmLevel;
        iRichLevel = user.iRichLevel;
        iMMId = user.iMMId;
        aristocracyLevel = user.aristocracyLevel;
        aristocracyIcon = user.aristocracyIcon;
        displayTitles = user.displayTitles;
        chatBubbleId = user.chatBubbleId;
        showNickColor = user.showNickColor;
    }
}
