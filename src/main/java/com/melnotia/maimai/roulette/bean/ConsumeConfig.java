package com.melnotia.maimai.roulette.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What joining a wheel may cost: consumeType 1 gold, 2 silver, 3 ticket, and the amounts the
 * creator can pick from.
 */
public class ConsumeConfig implements Serializable {
    public int consumeType;
    public List<Integer> values;
}
