/*
 * Same shape as VideoInfoNotify: one VideoInfo value in a serializable message type.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.video.VideoInfo;

import java.io.Serializable;

public class VideoInfoPollNotify implements Serializable {
    public VideoInfo info;
}
