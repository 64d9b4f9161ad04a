/*
 * Describes one room activity: its topic, description, image and jump url, its create and start
 * times, its requirements, and joined and started flags. The publisher is held as a nested User
 * with profile, level and aristocracy data.
 */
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
    /**
     * Entries are ActivityRequire items, the same type that ActivityPublish offers to choose from.
     */
    public List<ActivityRequire> requireList;
    public long startTime;
    public boolean started;
    public String topic;
    public User user;

    /** The user who published the activity. */
    public static class User implements Serializable {
        public long uid;
        public String avatar;
        public String nick;
        public int gender;
        public int aristocracyLevel;
        public String aristocracyIcon;
        public int richLevel;
        public int charmLevel;
    }
}
