/*
 * Holds one GiftTab in a public field that the constructor sets.
 */
package com.melnotia.maimai.module.gifs.base;

import com.melnotia.maimai.module.gifs.widget.GiftTab;

public class GiftTabHolder {
    public GiftTab tab;

    public GiftTabHolder(GiftTab tab) {
        this.tab = tab;
    }
}
