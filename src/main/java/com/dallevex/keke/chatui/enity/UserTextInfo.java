/*
 * Pairs a room user with a CharSequence text, which can keep spans.
 */
package com.dallevex.keke.chatui.enity;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

public class UserTextInfo {
    public RoomUserInfo user;
    public CharSequence text;
}
