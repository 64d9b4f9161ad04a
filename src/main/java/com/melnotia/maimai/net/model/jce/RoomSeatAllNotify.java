package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomSeatAllNotify implements Serializable {
    public String mSeatInfo;
}
