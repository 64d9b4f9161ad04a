package com.melnotia.maimai;

/**
 * Public, mutable goods id and name. The constructor does no validation.
 */
public class NamedId {
    public long goodsId;
    public String goodsName;

    public NamedId(long goodsId, String goodsName) {
        this.goodsId = goodsId;
        this.goodsName = goodsName;
    }
}
