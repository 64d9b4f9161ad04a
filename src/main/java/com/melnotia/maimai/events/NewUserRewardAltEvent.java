/*
 * Declares no fields, so an instance carries only its type.
 */
package com.melnotia.maimai.events;

import com.melnotia.maimai.net.model.NewUserRewordItem;

public class NewUserRewardAltEvent {
    public NewUserRewardAltEvent(NewUserRewordItem item, boolean flag) {
    }
}
