package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;

public class BaijiaInfo implements Serializable {
    public int countDown;
    public boolean result;
    public int state;
}
