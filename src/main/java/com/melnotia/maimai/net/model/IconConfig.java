package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.Map;

/** Icon sets of the app, by level. */
public class IconConfig implements Serializable {
    public Map<Integer, Icons> aristocracyIcons;
}
