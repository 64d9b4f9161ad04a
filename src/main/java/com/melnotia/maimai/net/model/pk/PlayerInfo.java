/*
 * One PK player: profile, medal, ranking list, gift total, room, level, amount and combat growth.
 * It appears as a Camp seat entry and as GameInfo's starter or accepter.
 */
package com.melnotia.maimai.net.model.pk;

import com.melnotia.maimai.net.model.RankTab;

import java.io.Serializable;
import java.util.List;

public class PlayerInfo implements Serializable {
    public String avatar;
    public String medalImg;
    public String nickname;
    public List<RankTab> rankingList;
    public int totalPrice;
    public long uid;
    public long kitoId;
    public long roomId;
    public int pkLevel;
    public long amount;
    public long growCombatValues;
}
