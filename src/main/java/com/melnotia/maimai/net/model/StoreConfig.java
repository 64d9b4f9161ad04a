/*
 * Groups the store's chat bubble, horse and light wave goods, one list per kind.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;

public class StoreConfig implements Serializable {
    public List<ChatBubble> chatBubbleList;
    public List<HorseInfo> horseList;
    public List<LightWave> lightWaveList;
}
