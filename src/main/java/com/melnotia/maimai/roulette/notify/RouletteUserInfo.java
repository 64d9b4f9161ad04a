package com.melnotia.maimai.roulette.notify;

import java.io.Serializable;

/** A player on the wheel. */
public class RouletteUserInfo implements Serializable {
    public long uid;
    public String nickname;
    public String avatar;
}
