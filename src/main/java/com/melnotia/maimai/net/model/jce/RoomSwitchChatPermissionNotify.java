/*
 * Serializable message that carries only a title and a content text.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomSwitchChatPermissionNotify implements Serializable {
    public String title;
    public String content;
}
