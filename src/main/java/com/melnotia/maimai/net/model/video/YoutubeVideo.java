package com.melnotia.maimai.net.model.video;

import java.io.Serializable;

public class YoutubeVideo implements Serializable {
    public String videoId;
    public String title;
    public String thumbnail;
    public String channelTitle;
    public long viewCount;
    public long duration;
}
