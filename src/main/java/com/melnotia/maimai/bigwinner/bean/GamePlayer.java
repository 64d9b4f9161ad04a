package com.melnotia.maimai.bigwinner.bean;

import java.io.Serializable;

/**
 * A user seated in a big-winner game.
 */
public class GamePlayer implements Serializable {
    public long uid;
    public String avatar;
    public String nickname;
}
