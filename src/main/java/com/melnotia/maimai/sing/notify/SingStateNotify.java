package com.melnotia.maimai.sing.notify;

import com.melnotia.maimai.sing.bean.SingerTrack;

import java.io.Serializable;

/**
 * Room push: only the track on stage changed (started, paused, ended).
 */
public class SingStateNotify implements Serializable {
    public long roomId;
    public long lastUpdateTime;
    public SingerTrack track;
}
