package com.melnotia.maimai.roulette.bean;

import java.io.Serializable;

/** A line of the wheel log: when (seconds) and what happened. */
public class RouletteRecord implements Serializable {
    public long createTime;
    public String message;
}
