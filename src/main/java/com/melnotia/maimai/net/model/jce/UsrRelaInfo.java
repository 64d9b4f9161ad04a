/*
 * One entry about another user, lTid: name, avatar, sign, gender and display titles, plus the
 * bFriend and bInRoom flags.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.UserIconBean;
import java.io.Serializable;
import java.util.List;

public class UsrRelaInfo implements Serializable {
    public boolean bFriend;
    public boolean bInRoom;
    public List<UserIconBean> displayTitles;
    public int iGender;
    public int iId;
    public long lTid;
    public String sAvatar;
    public String sName;
    public String sSign;
}
