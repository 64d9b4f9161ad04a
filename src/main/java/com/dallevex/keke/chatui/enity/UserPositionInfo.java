/*
 * Pairs a room user with an int position in plain public fields.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

public class UserPositionInfo {
    public RoomUserInfo user;
    public int position;
}
