/*
 * Holds a splash advert's settings as public fields with read-only getters: the Android image, the
 * jump type with its target user id or url, and the show duration.
 */
package com.melnotia.maimai.net.http;

import java.io.Serializable;

public class AdvertConfig implements Serializable {
    public String androidImg;
    public int jumpType;
    public long jumpUid;
    public String jumpUrl;
    public int showDuration;

    public String getAndroidImg() {
        return androidImg;
    }

    public int getJumpType() {
        return jumpType;
    }

    public long getJumpUid() {
        return jumpUid;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getShowDuration() {
        return showDuration;
    }
}
