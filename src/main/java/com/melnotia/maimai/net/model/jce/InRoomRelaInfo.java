/*
 * Serializable entry for a related user in a room: uid, name, avatar, room id and entry time;
 * toString quotes name and avatar.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class InRoomRelaInfo implements Serializable {
    public long inRoomTime;
    public String sAvatar;
    public String sName;
    public long lRoomId;
    public long lUid;

    public String toString() {
        return "InRoomRelaInfo{lUid=" + this.lUid + ", sName='" + this.sName + '\'' + ", sAvatar='" + this.sAvatar + '\'' + ", lRoomId=" + this.lRoomId + ", inRoomTime=" + this.inRoomTime + '}';
    }
}
