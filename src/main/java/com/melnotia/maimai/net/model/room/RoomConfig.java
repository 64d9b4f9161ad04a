package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class RoomConfig implements Serializable {
    public boolean cumulateRecharge;

    public boolean isCumulateRecharge() {
        return cumulateRecharge;
    }
}
