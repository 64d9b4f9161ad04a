package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

/**
 * A requirement an activity can ask of those who enroll.
 */
public class ActivityRequire implements Serializable {
    public int requireId;
    public String require;
}
