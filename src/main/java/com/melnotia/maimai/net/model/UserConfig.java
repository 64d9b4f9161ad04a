/*
 * Holds an audioType string and an int matchPush. Only audioType has a getter.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class UserConfig implements Serializable {
    public String audioType;
    public int matchPush;

    public String getAudioType() {
        return audioType;
    }
}
