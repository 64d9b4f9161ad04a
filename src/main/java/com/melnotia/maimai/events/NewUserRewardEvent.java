/*
 * Carries a NewUserRewordItem and a boolean, each stored in a public field by the constructor.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.NewUserRewordItem;

public class NewUserRewardEvent {
    public NewUserRewordItem item;
    public boolean flag;

    public NewUserRewardEvent(NewUserRewordItem item, boolean flag) {
        this.item = item;
        this.flag = flag;
    }
}
