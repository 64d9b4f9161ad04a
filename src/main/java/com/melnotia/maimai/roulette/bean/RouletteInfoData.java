package com.melnotia.maimai.roulette.bean;

import java.io.Serializable;
import java.util.List;

/** A room's wheel (if any) and what a new one may cost. */
public class RouletteInfoData implements Serializable {
    public RouletteInfo game;
    public List<ConsumeConfig> configs;
}
