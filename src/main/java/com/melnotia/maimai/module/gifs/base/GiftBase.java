/*
 * Holds one Gift in a public field that the constructor sets.
 */
package com.melnotia.maimai.module.gifs.base;

import com.melnotia.maimai.net.model.Gift;

public class GiftBase {
    public Gift gift;

    public GiftBase(Gift gift) {
        this.gift = gift;
    }
}
