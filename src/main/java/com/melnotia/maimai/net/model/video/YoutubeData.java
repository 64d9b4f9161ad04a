package com.melnotia.maimai.net.model.video;

import java.io.Serializable;
import java.util.List;

/**
 * One page of videos of one source, and the list of sources (tabs).
 */
public class YoutubeData implements Serializable {
    public int source;
    public List<Source> sourceList;
    public List<YoutubeVideo> videos;

    public static class Source implements Serializable {
        public int source;
        public String name;
    }
}
