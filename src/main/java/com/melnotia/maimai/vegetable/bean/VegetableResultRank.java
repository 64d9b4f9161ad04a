package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;

/** One of a round's top winners. */
public class VegetableResultRank implements Serializable {
    public long uid;
    public String nickname;
    public String headPortrait;
    public long amount;
}
