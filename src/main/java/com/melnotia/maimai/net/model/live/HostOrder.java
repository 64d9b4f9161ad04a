/*
 * One order a host received: the customer's nick and avatar, price, diamond amount, start time,
 * duration and settlement status.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

public class HostOrder implements Serializable {
    public String avatar;
    /** The customer's uid. */
    public long visitId;
    public int diamondAmount;
    public String nick;
    public long orderDuration;
    public int price;
    public int settlementStatus;
    public long startTime;
}
