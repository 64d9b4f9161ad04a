package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

public class TotalRecharge implements Serializable {
    public int leaveSecond;
    public List<Long> list;
    public String name;
}
