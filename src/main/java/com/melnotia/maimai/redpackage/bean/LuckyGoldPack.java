package com.melnotia.maimai.redpackage.bean;

/**
 * A red package (lucky gold) sent in a room. status 1: can still be opened once leaveSecond
 * reaches 0; 2: the viewer got a share; 3: nothing left. Two objects are the same package when
 * their packId matches.
 */
public class LuckyGoldPack {
    public long packId;
    public long roomId;
    public long uid;
    public String avatar;
    public String nick;
    public int status;
    public int leaveSecond;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LuckyGoldPack)) {
            return false;
        }
        return packId == ((LuckyGoldPack) o).packId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(packId);
    }
}
