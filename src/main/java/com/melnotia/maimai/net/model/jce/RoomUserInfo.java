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
}
