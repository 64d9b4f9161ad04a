/*
 * Pairs a goods id with a string value for a light wave item.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class LightWave implements Serializable {
    public long goodsId;
    public String value;
}
