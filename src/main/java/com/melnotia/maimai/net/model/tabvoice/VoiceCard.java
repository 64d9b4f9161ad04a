/*
 * Serializable holder of a title, content and three colour strings: font, upper background and
 * lower background.
 */
package com.melnotia.maimai.net.model.tabvoice;

import java.io.Serializable;

public class VoiceCard implements Serializable {
    public String content;
    public String downBgColor;
    public String fontColor;
    public String title;
    public String upBgColor;
}
