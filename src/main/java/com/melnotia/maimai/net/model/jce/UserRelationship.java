package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * One relationship shown on a profile: its kind (1 is the couple), its name and the other user.
 */
public class UserRelationship implements Serializable {
    public int type;
    public String name;
    public UserInfo target;

    public String getShipName() {
        return name;
    }

    public String toString() {
        return "UserRelationship{type=" + this.type + ", name='" + this.name + '\'' + ", target=" + this.target + '}';
    }
}
