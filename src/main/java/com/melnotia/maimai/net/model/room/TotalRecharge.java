/*
 * Serializable holder of a name, a seconds count and a list of UserCumulateRechargeDetail tiers.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

public class TotalRecharge implements Serializable {
    public long leaveSecond;
    public List<UserCumulateRechargeDetail> list;
    public String name;
}
