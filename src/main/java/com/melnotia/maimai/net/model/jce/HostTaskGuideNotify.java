/*
 * Serializable guide notification with host id, room id and message, plus a nested SimpleUserInfo
 * carrying avatar, chat bubble id, display title icons, nickname and uid.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.UserIconBean;

import java.io.Serializable;
import java.util.List;

public class HostTaskGuideNotify implements Serializable {
    public long hostId;
    public String message;
    public long roomId;
    public SimpleUserInfo userInfo;

    public static class SimpleUserInfo implements Serializable {
        public String avatar;
        public long chatBubbleId;
        public List<UserIconBean> displayTitles;
        public String nickname;
        public long uid;
    }
}
