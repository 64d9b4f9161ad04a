/*
 * Serializable record pairing a room id with a UserInfo.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class FocusRoomOwnerNotify implements Serializable {
    public long roomId;
    public UserInfo userInfo;
}
