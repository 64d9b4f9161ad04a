/*
 * Pairs an eSubState value with the id of the room it applies to.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SwitchSubRoomNotify implements Serializable {
    public int eSubState;
    public long roomId;
}
