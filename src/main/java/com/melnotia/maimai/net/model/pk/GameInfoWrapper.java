package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;

/** The PK square page: open PKs, the user's combat card and the PK ranking banner. */
public class GameInfoWrapper implements Serializable {
    public List<GameInfo> pkList;
    public UserCombatInfo userCombatInfo;
    public PkRankConfig pkRankConfig;
}
