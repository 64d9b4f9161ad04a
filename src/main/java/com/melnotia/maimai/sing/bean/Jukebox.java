/*
 * Serializable queue snapshot: room id, current singer's track, queued tracks and two timing
 * fields; toString renders it through GsonUtils.toJson2.
 */
package com.melnotia.maimai.sing.bean;

import com.melnotia.maimai.utils.GsonUtils;

import java.io.Serializable;
import java.util.List;

public class Jukebox implements Serializable {
    public int intervalSeconds;
    public long lastUpdateTime;
    public long roomId;
    public SingerTrack singerTrack;
    public List<SongTrack> tracks;

    @Override
    public String toString() {
        return GsonUtils.toJson2(this);
    }
}
