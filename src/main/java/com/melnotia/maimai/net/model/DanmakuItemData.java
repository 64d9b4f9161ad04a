/*
 * Serializable batch of DanmakuItem entries, with the send interval and the aristocracy level and
 * permission that gate sending.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;

public class DanmakuItemData implements Serializable {

    public long sendInterval;
    public List<DanmakuItem> bulletScreenList;
    public int needAristocracyLevel;
    public boolean canSend;
    public String message;
}
