package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

public class HostPriceConfig implements Serializable {
    public boolean canUpdatePrice;
    public String orderSwitch;
    public int price;
}
