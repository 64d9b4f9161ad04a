/*
 * Carries a title and content text, plus a button name, a jump type and a url for that button.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomSystemMsgJumpNotify implements Serializable {
    public String buttonName;
    public String content;
    public int jumpType;
    public String title;
    public String url;
}
