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
}
