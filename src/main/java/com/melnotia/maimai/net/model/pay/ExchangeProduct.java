package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

/** An exchange offer: so many diamonds (from) for so many coins (to). */
public class ExchangeProduct implements Serializable {
    public long exchangeProductId;
    public long from;
    public long to;
}
