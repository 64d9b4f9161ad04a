/*
 * Describes a chat bubble sold as goods, identified by goodsId, with a font color and the string
 * fields one, two, three, four and fiveAndroid. All fields are public and each has a getter, so it
 * can be read either way.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class ChatBubble implements Serializable {
    public String fiveAndroid;
    public String fontColor;
    public String four;
    public long goodsId;
    public String one;
    public String three;
    public String two;

    public String getFiveAndroid() {
        return fiveAndroid;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getFour() {
        return four;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getOne() {
        return one;
    }

    public String getThree() {
        return three;
    }

    public String getTwo() {
        return two;
    }

    /**
     * Only fiveAndroid, fontColor and two have setters. The other fields can still be written
     * directly, since they are public.
     */
    public void setFiveAndroid(String fiveAndroid) {
        this.fiveAndroid = fiveAndroid;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setTwo(String two) {
        this.two = two;
    }
}
