package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;

public class NewPk implements Serializable {
    public String enabledMulti;
    public int gameTimes;
}
