package com.melnotia.maimai.sing.bean;

import java.io.Serializable;

/**
 * A song of the karaoke catalogue: the accompaniment (songUrl) and, when there is one, the
 * original with vocals (originSongUrl). Two songs are equal when their ids are.
 */
public class SingSong implements Serializable {
    public long songId;
    public String songName;
    public String songAuthor;
    public String songUrl;
    public String originSongUrl;
    public long songSize;
    /**
     * Length in seconds.
     */
    public int songDuration;
    public boolean hasLyric;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SingSong) {
            return songId == ((SingSong) obj).songId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(songId);
    }
}
