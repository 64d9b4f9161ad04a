package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;

public class NewUserRewordItem implements Serializable {
    public int endTime;
    public int index;
    public List<?> percentList;
    public int rewards;
    public int status;
}
