/*
 * Serializable message type whose only content is one VideoInfo value.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.video.VideoInfo;

import java.io.Serializable;

/** The room's video changed. */
public class VideoInfoNotify implements Serializable {
    public VideoInfo info;
}
