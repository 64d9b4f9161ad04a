/*
 * Serializable family record; its icon URL is derived from level.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class Family implements Serializable {
    public long familyId;
    public int level;
    public String logo;
    public String name;

    public String getLevelIcon() {
        // Appends level to a fixed path, so level 3 gives a URL ending in lv_3.png.
        return "http://static-cdn.example/icons/family/level/lv_" + this.level + ".png";
    }
}
