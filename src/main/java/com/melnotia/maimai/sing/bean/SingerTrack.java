package com.melnotia.maimai.sing.bean;

/**
 * The queue entry on stage: state 1 waiting for the singer to start, 2 singing, 3 paused; remaining
 * is the seconds of the song left.
 */
public class SingerTrack extends SongTrack {
    public int state;
    public float remaining;
}
