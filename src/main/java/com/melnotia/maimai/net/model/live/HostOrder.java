package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

public class HostOrder implements Serializable {
    public String avatar;
    public int diamondAmount;
    public String nick;
    public long orderDuration;
    public int price;
    public int settlementStatus;
    public int startTime;
}
