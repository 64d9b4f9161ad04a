package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

/** How many cards of one type the jackpot holds. */
public class JackpotCard implements Serializable {
    public int type;
    public int quantity;
}
