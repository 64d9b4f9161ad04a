package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;

public class NewPk implements Serializable {
    public boolean enabledMulti;
    /** Icon shown for the gift side of an unlimited-gift PK. */
    public String giftUrl;
    public int gameTimes;
}
