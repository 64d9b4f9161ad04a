package com.melnotia.maimai.quran.notify;

import com.melnotia.maimai.quran.bean.QuranSection;

import java.io.Serializable;

/**
 * Room push: the recitation state of the room changed.
 */
public class QuranStateNotify implements Serializable {

    public long roomId;
    public QuranSection section;
}
