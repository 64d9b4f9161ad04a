package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.Map;

public class IconConfig implements Serializable {
    /** Art of each aristocracy level, by level. */
    public Map<Integer, Icons> aristocracyIcons;
}
