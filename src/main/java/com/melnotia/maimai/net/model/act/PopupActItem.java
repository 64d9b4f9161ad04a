/*
 * One popup activity entry: content text, image url, jump type and url, and a room id.
 */
package com.melnotia.maimai.net.model.act;

import java.io.Serializable;

public class PopupActItem implements Serializable {
    public String content;
    public String imgUrl;
    public int jumpType;
    public String jumpUrl;
    public long roomId;
}
