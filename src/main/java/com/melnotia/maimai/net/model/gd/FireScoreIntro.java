package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

public class FireScoreIntro implements Serializable {
    public int fireScore;
    public String rule; // obj?
}
