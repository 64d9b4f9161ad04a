/*
 * Reports a room's timbre level, together with that room's id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class MusicTimbreNotify implements Serializable {
    public long roomId;
    public int timbreLevel;
}
