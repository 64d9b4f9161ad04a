package com.melnotia.maimai.flowtask.bean;

import java.io.Serializable;

/**
 * A user on a finished task's top-three podium.
 */
public class FlowRankUser implements Serializable {
    public long uid;
    public String nick;
    public String avatar;
}
