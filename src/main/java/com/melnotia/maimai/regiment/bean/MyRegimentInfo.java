package com.melnotia.maimai.regiment.bean;

import com.melnotia.maimai.net.model.user.FansGroupMedal;

import java.util.List;

/**
 * The viewer's fans-club page: the own club when the viewer is a host (groupOwner), whether
 * the viewer guards any club (hasGroup), else the clubs recommended to join.
 */
public class MyRegimentInfo {
    public boolean groupOwner;
    public boolean hasGroup;
    public GroupInfo groupInfo;
    public List<FansGroup> recommendList;

    public static class GroupInfo {
        public String avatar;
        public String name;
        public long gapValue;
        public int rank;
        public long intimacyValue;
        public int fansNum;
        public FansGroupMedal fansGroupMedal;
    }
}
