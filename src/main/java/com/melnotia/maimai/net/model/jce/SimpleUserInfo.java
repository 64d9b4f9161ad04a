package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SimpleUserInfo implements Serializable {
    public String avatar;
    public String nickname;
    public long uid;
}
