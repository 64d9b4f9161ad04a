/*
 * Identifies a message sender by uid, with a nickname and avatar. The three fields are public, and
 * each also has a getter and a setter, so code may use either style.
 */
package com.melnotia.maimai.net.model.im;

import java.io.Serializable;

public class Sender implements Serializable {
    public String avatar;
    public String nickname;
    public long uid;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public long getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
