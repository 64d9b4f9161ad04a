package com.melnotia.maimai.redpackage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to opening a red package: the sender, the viewer's outcome (status as in
 * LuckyGoldPack; drawAmount = the viewer's share) and the records of who got what
 * (drawNum of luckyGoldNum shares taken).
 */
public class LuckyGoldResult implements Serializable {
    public long packId;
    public String avatar;
    public String nick;
    public String remark;
    public int status;
    public Long drawAmount;
    public int drawNum;
    public int luckyGoldNum;
    public List<LuckyGoldDetail> drawDetailList;
}
