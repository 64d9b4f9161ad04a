package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;

public class StoreConfig implements Serializable {
    public List<Long> chatBubbleList;
    public List<Long> horseList;
    public List<?> lightWaveList;
}
