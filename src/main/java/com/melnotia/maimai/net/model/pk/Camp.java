package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;

/** One side of a PK: its code, its players by seat and the gift value it collected. */
public class Camp implements Serializable {
    public int campCode;
    public List<PlayerInfo> seats;
    public long totalPrice;
}
