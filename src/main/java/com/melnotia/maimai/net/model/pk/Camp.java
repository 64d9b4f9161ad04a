package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** One side of a PK: its code, its players by seat and the gift value it collected. */
public class Camp implements Serializable {
    public int campCode;
    public Map<Integer, PlayerInfo> seats;
    public int totalPrice;
}
