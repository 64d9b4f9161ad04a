package com.melnotia.maimai.net.model.room;

import com.melnotia.maimai.net.model.SilentBean;

import java.io.Serializable;

public class RoomConfig implements Serializable {
    /** The week-star display settings, kept as preferences when present. */
    public Object weekStarShow;
    /** The user's silence, when the user is silenced. */
    public SilentBean userSilent;
    public boolean cumulateRecharge;

    public boolean isCumulateRecharge() {
        return cumulateRecharge;
    }
}
