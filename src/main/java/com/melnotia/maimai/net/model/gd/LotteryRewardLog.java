/*
 * One reward record with the time it was created.
 */
package com.melnotia.maimai.net.model.gd;

import com.melnotia.maimai.net.model.room.Reward;
import java.io.Serializable;

public class LotteryRewardLog implements Serializable {
    public long createTime;
    public Reward reward;
}
