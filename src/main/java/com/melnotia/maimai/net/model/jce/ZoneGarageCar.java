package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A mount in a user's garage: its name, picture, entrance effect and sound, and when it expires
 * (epoch milliseconds).
 */
public class ZoneGarageCar implements Serializable {
    public long equipId;
    public String name;
    public String img;
    public String effectUrl;
    public String audioUrl;
    public long deadline;

    public String toString() {
        return "ZoneGarageCar{equipId=" + this.equipId + ", name='" + this.name + '\'' + ", deadline=" + this.deadline + '}';
    }
}
