package com.melnotia.maimai.net.model.gd;

import com.melnotia.maimai.net.model.room.Reward;
import java.io.Serializable;

public class RewardItem implements Serializable {
    public boolean rare;
    public Reward reward;
}
