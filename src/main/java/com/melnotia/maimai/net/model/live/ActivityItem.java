package com.melnotia.maimai.net.model.live;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import java.io.Serializable;
import java.util.List;

public class ActivityItem implements Serializable {
    public String activityImgUrl;
    public int activityType;
    public long createTime;
    public int description;
    public boolean joined;
    public List<Integer> requireList;
    public int startTime;
    public String started;
    public String topic;
    public RoomUserInfo user;
}
