package com.melnotia.maimai.sing.event;

import com.melnotia.maimai.sing.bean.SingSong;

/**
 * The download of a song's files moved on (progress, done or failed).
 */
public class SongDownloadEvent {

    public final SingSong singSong;

    public SongDownloadEvent(SingSong singSong) {
        this.singSong = singSong;
    }
}
