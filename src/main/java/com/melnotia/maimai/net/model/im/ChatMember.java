/*
 * A chat member's uid, nickname, avatar and ban flag.
 */
package com.melnotia.maimai.net.model.im;

import java.io.Serializable;

public class ChatMember implements Serializable {
    public String avatar;
    public boolean ban;
    public String nickname;
    public long uid;
}
