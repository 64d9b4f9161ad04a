package com.melnotia.maimai.sing.bean;

import com.melnotia.maimai.net.model.jce.SimpleUserInfo;

import java.io.Serializable;

/**
 * One entry of the room's song queue: the song and who queued it.
 */
public class SongTrack implements Serializable {
    public long trackId;
    public SingSong song;
    public SimpleUserInfo user;
}
