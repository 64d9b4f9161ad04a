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
    public long roomId;
    /** The user's public id, shown as "ID: ...". */
    public String kitoId;
    public int pkLevel;
    /** Gift value this player collected in the PK. */
    public int amount;
    /** Combat value the winner gained. */
    public int growCombatValues;
}
