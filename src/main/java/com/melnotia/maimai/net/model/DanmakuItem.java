/*
 * Serializable single bullet-screen message with its sender's uid, avatar, bubble images and
 * aristocracy level, tied to a room by roomId.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class DanmakuItem implements Serializable {

    public long uid;
    public long createTime;
    public String content;
    public String avatar;
    public long bulletScreenId;
    public long roomId;
    public String bubbleImg;
    public String bubbleHeadwearImg;
    public int aristocracyLevel;
}
