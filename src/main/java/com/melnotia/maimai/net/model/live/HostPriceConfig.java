package com.melnotia.maimai.net.model.live;

import java.io.Serializable;
import java.util.List;

public class HostPriceConfig implements Serializable {
    public boolean canUpdatePrice;
    public boolean orderSwitch;
    public long price;
    /** The prices the host may choose from. */
    public List<Long> priceList;
}
