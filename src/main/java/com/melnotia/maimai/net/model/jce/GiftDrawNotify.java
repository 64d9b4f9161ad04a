/*
 * Serializable notification pairing a gift id with its drawn track as a string.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GiftDrawNotify implements Serializable {
    public String drawTrack;
    public long giftId;
}
