package com.melnotia.maimai.net.model;

import java.io.Serializable;

/** The chat bubble art of one aristocracy level. */
public class Icons implements Serializable {
    public String androidBubbleImg;
    public String bubbleHeadwearImg;
}
