package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class SilentBean implements Serializable {
    public String silentAtSeconds;

    public String getSilentAtSeconds() {
        return silentAtSeconds;
    }
}
