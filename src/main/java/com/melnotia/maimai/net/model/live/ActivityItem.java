package com.melnotia.maimai.net.model.live;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import java.io.Serializable;
import java.util.List;

public class ActivityItem implements Serializable {
    public long activityId;
    public long roomId;
    public String jumpUrl;
    public String activityImgUrl;
    public int activityType;
    public long createTime;
    public String description;
    public boolean joined;
    public List<Integer> requireList;
    public int startTime;
    public boolean started;
    public String topic;
    public RoomUserInfo user;
}
