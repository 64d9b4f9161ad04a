package com.melnotia.maimai.net.model;

import java.io.Serializable;

/**
 * Art of one aristocracy level: the danmaku bubble and the headwear drawn over the avatar.
 */
public class Icons implements Serializable {
    public String androidBubbleImg;
    public String bubbleHeadwearImg;
}
