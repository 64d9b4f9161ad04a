/*
 * Carries the YoutubeVideo info of the next video.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.video.YoutubeVideo;

import java.io.Serializable;

public class NextVideoInfoNotify implements Serializable {
    public YoutubeVideo info;
}
