/*
 * A room notice with a title, content and a toUrl string.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomGoldExamNotify implements Serializable {
    public String title;
    public String content;
    public String toUrl;
}
