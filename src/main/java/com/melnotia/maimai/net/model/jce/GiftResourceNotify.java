/*
 * Serializable notification holding AssetsItem entries; toString falls back to Object's
 * class-name-and-hash form.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class GiftResourceNotify implements Serializable {
    public List<AssetsItem> latestItems;

    public String toString() {
        return super.toString();
    }
}
