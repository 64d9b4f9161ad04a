/*
 * Pairs a room user with a plain String text in public fields.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

public class UserStringInfo {
    public RoomUserInfo user;
    public String text;
}
