package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class UserEquipChangeNotify implements Serializable {
    public RoomInfo info;
    public long userId;
}
