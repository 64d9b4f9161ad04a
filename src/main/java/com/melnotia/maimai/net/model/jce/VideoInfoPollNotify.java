package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class VideoInfoPollNotify implements Serializable {
    public RoomInfo info;
}
