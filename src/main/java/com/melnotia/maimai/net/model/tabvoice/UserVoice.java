/*
 * Serializable holder of one user's fields: uid and roomId, nickname, avatar, gender, an int
 * birthday, UsrPhoto photos, like flag and count, an inRoom flag, rela and a voice string.
 */
package com.melnotia.maimai.net.model.tabvoice;

import com.melnotia.maimai.net.model.jce.UsrPhoto;

import java.io.Serializable;
import java.util.List;

public class UserVoice implements Serializable {
    public String avatar;
    public int birthday;
    public int gender;
    public boolean inRoom;
    public boolean like;
    public int likes;
    public String nickname;
    public List<UsrPhoto> photos;
    public int rela;
    public long roomId;
    public long uid;
    public String voice;
}
