package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** A welcome shown in a room for a user who entered it. */
public class RoomWelcomeNotify implements Serializable {
    public long roomId;
    public long uid;
    public String message;
}
