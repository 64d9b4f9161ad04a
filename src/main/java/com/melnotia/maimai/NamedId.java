package com.melnotia.maimai;

/**
 * Public, mutable room id and password. The constructor does no validation.
 */
public class NamedId {
    public long roomId;
    public String password;

    public NamedId(long roomId, String password) {
        this.roomId = roomId;
        this.password = password;
    }
}
