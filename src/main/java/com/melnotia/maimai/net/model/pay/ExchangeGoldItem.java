package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class ExchangeGoldItem implements Serializable {
    public String amethyst;
    public long exchangeProducts;
    public long mcoin;
}
