/*
 * Serializable holder of one item's two icons, second counts, an int status and a Reward, with no
 * logic of its own.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class KitoOnlineItem implements Serializable {
    public int countDownSeconds;
    public String greyIcon;
    public String lightIcon;
    public int requiredSeconds;
    public Reward reward;
    public int status;
}
