package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class WalletData implements Serializable {
    public String extraUrls;
    public String avatar;
    public long mcoin;
    public long mmId;
    public String nickname;
    public long rechargeProducts;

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

    public long getRechargeProducts() {
        return rechargeProducts;
    }
}
