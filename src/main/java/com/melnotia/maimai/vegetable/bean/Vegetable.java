package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;

/** One item of the vegetable board: what it pays (times the stake) and the player's stake on it. */
public class Vegetable implements Serializable {
    public int foodId;
    public String name;
    public String img;
    public int times;
    public int selectCoin;
}
