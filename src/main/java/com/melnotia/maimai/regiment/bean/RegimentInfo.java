package com.melnotia.maimai.regiment.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A host's fans club as seen by the viewer: the club (fansGroupHostInfo), whether the viewer
 * joined it and, if so, the viewer's standing in it and club tasks.
 */
public class RegimentInfo implements Serializable {
    public boolean joined;
    /** False when the host has no fans club (not an authorised host). */
    public boolean authHost;
    public FansGroupHostInfo fansGroupHostInfo;
    public FansGroupUserInfo fansGroupUserInfo;

    public static class FansGroupHostInfo implements Serializable {
        public long hostUid;
        public String hostAvatar;
        public String groupName;
        public long gapValue;
        public int groupRank;
        public long groupIntimacyValue;
        public int groupFansNum;
    }

    public static class FansGroupUserInfo implements Serializable {
        public String userAvatar;
        public String fansGroupMemberMedal;
        public int userLevel;
        public int nextLevel;
        public int userRank;
        public boolean fullLevel;
        public long userIntimacyValue;
        public long nextLevelNeedValue;
        public List<FansGroupTask> taskList;
    }
}
