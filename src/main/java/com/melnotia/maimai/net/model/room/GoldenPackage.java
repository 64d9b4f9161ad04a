package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class GoldenPackage implements Serializable {
    public String configIcon;
    public int configType;
}
