/*
 * Carries a room system message as its content, its title and a room id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomSystemMessageNotify implements Serializable {
    public String content;
    public long roomId;
    public String title;
}
