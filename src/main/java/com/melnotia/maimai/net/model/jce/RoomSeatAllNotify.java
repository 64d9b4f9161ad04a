/*
 * Serializable message carrying a map of RoomSeatInfo entries keyed by integer.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.Map;

public class RoomSeatAllNotify implements Serializable {
    public Map<Integer, RoomSeatInfo> mSeatInfo;
}
