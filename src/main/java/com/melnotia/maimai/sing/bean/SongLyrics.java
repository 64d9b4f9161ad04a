package com.melnotia.maimai.sing.bean;

/**
 * The lyrics text of a song.
 */
public class SongLyrics {
    public long songId;
    public String lyrics;
}
