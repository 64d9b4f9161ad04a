package com.melnotia.maimai.net.model.video;

import java.io.Serializable;
import java.util.Objects;

public class YoutubeVideo implements Serializable {
    public String videoId;
    public String title;
    public String thumbnail;
    public String channelTitle;
    public long viewCount;
    public long duration;

    /** Entries with one video id are the same video: the room's queue finds the playing one by its id. */
    @Override
    public boolean equals(Object o) {
        return o instanceof YoutubeVideo && Objects.equals(videoId, ((YoutubeVideo) o).videoId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(videoId);
    }
}
