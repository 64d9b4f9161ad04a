/*
 * One jackpot log entry: an amount and its creation time.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

public class JackpotLog implements Serializable {
    public long amount;
    public long createTime;
}
