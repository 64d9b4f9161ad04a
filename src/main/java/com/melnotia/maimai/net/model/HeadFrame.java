/*
 * Serializable head frame entry: a goods id with a type and its value string.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class HeadFrame implements Serializable{

    public long goodsId;
    public int type;
    public String value;
}
