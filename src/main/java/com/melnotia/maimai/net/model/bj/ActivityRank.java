/*
 * One activity ranking row: user id, nick, avatar, gender and the ranked amount.
 */
package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;

public class ActivityRank implements Serializable {
    public long amount;
    public String avatar;
    public int gender;
    public String nick;
    public long uid;
}
