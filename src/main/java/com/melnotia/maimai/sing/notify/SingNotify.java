package com.melnotia.maimai.sing.notify;

import com.melnotia.maimai.sing.bean.Jukebox;

import java.io.Serializable;

/**
 * Room push: the whole song queue of the room.
 */
public class SingNotify implements Serializable {
    public Jukebox jukebox;
}
