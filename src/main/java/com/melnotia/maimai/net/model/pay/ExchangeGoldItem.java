/*
 * Exchange page data: the amethyst and mcoin balances plus the exchange products on offer.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;
import java.util.List;

public class ExchangeGoldItem implements Serializable {
    public long amethyst;
    public List<ExchangeProduct> exchangeProducts;
    public long mcoin;
}
