package com.melnotia.maimai.net.model.rank;

import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import java.io.Serializable;
import java.util.List;

public class RankingConfig implements Serializable {
    public String name;
    public int type;
    public List<RoomUsrListElem> users;
}
