/*
 * Summary of one conversation: group id, peer uid, type, name, logo, unread count and last message
 * preview. Equality and hashing depend on gid alone.
 */
package com.melnotia.maimai.net.model.im;

import java.io.Serializable;

public class Conversation implements Serializable {
    public long uid;
    public String type;
    public String gid;
    public String name;
    public int unread; // 未读消息数量
    public String logo;
    public LastChatMessage last; // 最后一条消息

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Conversation{");
        sb.append("gid = '").append(gid).append('\'');
        sb.append(",last = '").append(last).append('\'');
        sb.append(",unread = '").append(unread).append('\'');
        sb.append(",name = '").append(name).append('\'');
        sb.append(",logo = '").append(logo).append('\'');
        sb.append(",type = '").append(type).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Conversation that = (Conversation) o;
        // Calls gid.equals directly, so comparing a conversation whose gid is null throws
        // NullPointerException. Two conversations with the same gid are equal whatever their
        // unread counts.
        return gid.equals(that.gid);
    }

    @Override
    public int hashCode() {
        return gid.hashCode();
    }
}
