package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class UserGift implements Serializable {
    public Gift gift;
    public int num;

    public Gift getGift() {
        return gift;
    }

    public int getNum() {
        return num;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
