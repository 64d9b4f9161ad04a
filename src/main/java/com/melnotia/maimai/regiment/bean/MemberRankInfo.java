package com.melnotia.maimai.regiment.bean;

import java.util.List;

/**
 * A page of a fans club's member ranking, with the banner, the settlement time (endTime, in
 * seconds) and the viewer's own entry.
 */
public class MemberRankInfo {
    public String banner;
    public long endTime;
    public RankUserInfo myRank;
    public List<RankUserInfo> rankList;
}
