/*
 * Holds a user's full profile, and can report whether the user is silenced or make a shallow copy
 * of itself. RoomUserInfo's profile constructor reads a subset of these fields.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.UserIconBean;
import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable, Cloneable {
    public String aristocracyIcon;
    public int aristocracyLevel;
    public String aristocracyName;
    public boolean canPublishVoice;
    public long chatBubbleId;
    public List<UserIconBean> displayTitles;
    public boolean distributor;
    public int iBirthday;
    public int iCharmLevel;
    public int iGender;
    public int iMMId;
    public int iRichLevel;
    public long lUid;
    public boolean officialHost;
    /** Whether the user takes paid 1v1 chats as a host. */
    public boolean singleChatHost;
    public String sAvatar;
    public String sCity;
    public String sCountry;
    public String sNick;
    public String sSign;
    public boolean showExchange;
    public long silentTime;
    public String silentContent;
    public boolean showNickColor;
    public String aristocracyBgUrl;
    public String aristocracyFrameUrl;
    public List<String> activityMedalList;

    /** Silenced while the end of the silence (silentTime, seconds) lies ahead. */
    public boolean isSilent() {
        // Seconds are scaled to milliseconds before the comparison, so a silentTime of 100 counts
        // as silent only while the clock reads below 100000 ms.
        return silentTime * 1000 > System.currentTimeMillis();
    }

    @Override
    public UserInfo clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares the displayTitles and
            // activityMedalList lists with this instance.
            return (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
