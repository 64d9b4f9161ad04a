/*
 * Holds the current video and a list of videos. The constructor copies the list, so later changes
 * by the caller don't show here.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo;

import com.melnotia.maimai.net.model.video.YoutubeVideo;

import java.util.ArrayList;
import java.util.List;

public class VideoQueue {
    public YoutubeVideo video;
    public List<YoutubeVideo> videos;

    public VideoQueue(YoutubeVideo video,List<YoutubeVideo> videos) {
        this.video = video;
        this.videos = new ArrayList<>(videos);
    }
}
