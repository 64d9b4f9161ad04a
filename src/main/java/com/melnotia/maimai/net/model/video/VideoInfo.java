/*
 * Serializable holder of a video's id, title, int state, creation time, duration and played
 * seconds.
 */
package com.melnotia.maimai.net.model.video;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    public long createTime;
    public int duration;
    public int playedSeconds;
    public int state;
    public String title;
    public String videoId;
}
