package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class UserConfig implements Serializable {
    public int audioType;

    public int getAudioType() {
        return audioType;
    }
}
