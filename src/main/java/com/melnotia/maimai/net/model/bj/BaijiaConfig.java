package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;
import java.util.List;

/** The stakes a baijia player can pick. */
public class BaijiaConfig implements Serializable {
    public List<Integer> betGoldList;
}
