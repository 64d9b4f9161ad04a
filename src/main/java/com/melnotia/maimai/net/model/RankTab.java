package com.melnotia.maimai.net.model;

import java.io.Serializable;

/**
 * One entry of a top-three ranking (CommonConfig.rankingList, PK player rankingList).
 */
public class RankTab implements Serializable {
    public long uid;
    public String nickname;
    public String avatar;
}
