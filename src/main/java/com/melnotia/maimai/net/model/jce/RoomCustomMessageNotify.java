package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** A custom text message in a room, from a user. */
public class RoomCustomMessageNotify implements Serializable {
    public String message;
    public SimpleUserInfo userInfo;
}
