package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

/** One fire-value range and the gold it is exchanged for. */
public class FireScoreRule implements Serializable {
    public int minFire;
    /** -1: no upper bound */
    public int maxFire;
    public long exchangeGold;
}
