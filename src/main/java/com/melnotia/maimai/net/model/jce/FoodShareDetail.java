/*
 * Serializable display record with image strings, a jump type, a target URL, a seconds-left count
 * and a show flag.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class FoodShareDetail implements Serializable {
    public String avatar;
    public String avatarBorderColor;
    public String border;
    public String bottom;
    public String icon;
    public int jumpType;
    public int leaveSecond;
    public boolean show;
    public String toUrl;
}
