/*
 * Mutable wrapper around one WholeServerGiftNotify. Its reference can be read or replaced after
 * construction, and null is not rejected.
 */
package com.melnotia.maimai.module.chatroom.pojo;

import com.melnotia.maimai.net.model.jce.WholeServerGiftNotify;

public class WholeServerGiftHolder {
    private WholeServerGiftNotify notify;

    public WholeServerGiftHolder(WholeServerGiftNotify notify) {
        this.notify = notify;
    }

    public WholeServerGiftNotify getNotify() {
        return notify;
    }

    public void setNotify(WholeServerGiftNotify notify) {
        this.notify = notify;
    }
}
