package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

/**
 * Users on seats whose seat is blocked by a gift effect (shown over the seat).
 */
public class RoomSeatUserBlockNotify implements Serializable {
    public long roomId;
    public List<BlockUser> blockList;

    public static class BlockUser implements Serializable {
        public long uid;
        public long giftId;
        public int num;
        public int mushroomNum;
        public boolean blockAvatar;
    }
}
