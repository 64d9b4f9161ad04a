package com.melnotia.maimai.quran.bean;

/**
 * The section the room is reciting, as the server reports it: the section with its article's
 * name, whether it plays, and its length and time left in seconds.
 */
public class QuranSection extends Section {

    public String articleName;
    /**
     * 1 playing, 2 paused, 0 stopped.
     */
    public int playStatus;
    /**
     * Seconds left to play.
     */
    public int countdown;
    /**
     * Length in seconds.
     */
    public int duration;
}
