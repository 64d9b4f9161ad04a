package com.melnotia.maimai.login.bean;

import java.io.Serializable;

/**
 * Answer of the new-user registration; hasReward tells that a welcome reward waits in the store.
 */
public class LoginSetUserRsp implements Serializable {

    private boolean hasReward;

    public boolean isHasReward() {
        return hasReward;
    }
}
