/*
 * Wallet page data: coin balance, mmId, nickname, avatar, recharge products and extra links. The
 * getters return the public fields as they are, so a list obtained from getRechargeProducts is
 * this object's own list, and changes to it show here. ExtraUrl describes one link by title, url,
 * urlType and agreement.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;
import java.util.List;

public class WalletData implements Serializable {
    public List<ExtraUrl> extraUrls;
    public String avatar;
    public long mcoin;
    public long mmId;
    public String nickname;
    public List<RechargeProductsItem> rechargeProducts;

    public String getAvatar() {
        return avatar;
    }

    public long getMcoin() {
        return mcoin;
    }

    public long getMmId() {
        return mmId;
    }

    public String getNickname() {
        return nickname;
    }

    public List<RechargeProductsItem> getRechargeProducts() {
        return rechargeProducts;
    }

    /** An extra link on the wallet page (agreement 1: shown after the user agrees). */
    public static class ExtraUrl implements Serializable {
        public String title;
        public String url;
        public int urlType;
        public int agreement;
    }
}
