package com.melnotia.maimai.regiment.bean;

import com.melnotia.maimai.net.model.user.FansGroupMedal;

/**
 * A host's fans club in a list: the clubs the viewer guards (createTime = when joined, in
 * seconds; wear = its medal is worn) or the clubs recommended to join.
 */
public class FansGroup {
    public long hostUid;
    public String avatar;
    public String name;
    public long createTime;
    public boolean wear;
    public FansGroupMedal fansGroupMedal;
}
