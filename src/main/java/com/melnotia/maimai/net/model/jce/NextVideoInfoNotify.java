package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class NextVideoInfoNotify implements Serializable {
    public RoomInfo info;
}
