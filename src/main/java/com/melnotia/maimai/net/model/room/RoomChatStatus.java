/*
 * Serializable holder of one field, a boxed Integer that may be null.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class RoomChatStatus implements Serializable {
    /** 0 chat open, 1 closed. */
    public Integer disabled;
}
