package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomCardUserInfo implements Serializable {
    public long uid;
}
