package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.Map;

public class GoldenPackage implements Serializable {
    public String configIcon;
    public int configType;
    /** The configs by config type (2: the cumulative-recharge one). */
    public Map<Integer, TotalRecharge> configs;
}
