/*
 * Serializable holder of a list of YoutubeVideo entries and a nextPageToken string.
 */
package com.melnotia.maimai.net.model.video;

import java.io.Serializable;
import java.util.List;

public class YoutubeSearchData implements Serializable {
    public String nextPageToken;
    public List<YoutubeVideo> videos;
}
