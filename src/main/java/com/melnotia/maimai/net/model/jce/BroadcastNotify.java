/*
 * Broadcast notice with ids, type codes, a jump target, display text, timing fields and a
 * string-keyed map of game info. The constructor sets numeric fields to 0 and every string field
 * to empty. roomId, userBroadcastType and payload keep Java defaults, so payload starts null.
 * Notices are equal when their broadcastId matches, which makes that id the key when they are held
 * in sets or maps.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.pk.GameInfo;

import java.util.Map;

public final class BroadcastNotify {
    public long broadcastId;
    public int broadcastType;
    public long systemBroadcastId;
    public int jumpType;
    public long jumpUid;
    public String jumpUrl;
    public String content;
    public int circulateBroadcast;
    public int circulateInterval; //unit:second; 例如广播传递的是60，代表每隔60秒播放一次
    public int showDuration; //结束时间减去开始时间切割后的秒数；例如广播展示5秒
    public int startTime;
    public int endTime;
    public String headPortrait;
    public String fontContent;
    public long roomId;
    public int userBroadcastType;
    public Map<String, GameInfo> payload;

    public BroadcastNotify() {
        this.broadcastId = 0;
        this.broadcastType = 0;
        this.systemBroadcastId = 0;
        this.jumpType = 0;
        this.jumpUid = 0;
        this.jumpUrl = "";
        this.content = "";
        this.circulateBroadcast = 0;
        this.circulateInterval = 0;
        this.showDuration = 0;
        this.startTime = 0;
        this.endTime = 0;
        this.headPortrait = "";
        this.fontContent = "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BroadcastNotify that = (BroadcastNotify) o;
        // Other fields are ignored, so a notice with the same broadcastId but new content or
        // timing counts as the same one.
        return broadcastId == that.broadcastId;
    }

    @Override
    public int hashCode() {
        // Same value as Long.hashCode on broadcastId, consistent with equals.
        return new Long(broadcastId).hashCode();
    }

    @Override
    public String toString() {
        // Lists every field; payload prints through the map's own toString, and a null payload
        // prints as null.
        final StringBuffer sb = new StringBuffer("BroadcastNotify{");
        sb.append("broadcastId=").append(broadcastId);
        sb.append(", broadcastType=").append(broadcastType);
        sb.append(", systemBroadcastId=").append(systemBroadcastId);
        sb.append(", jumpType=").append(jumpType);
        sb.append(", jumpUid=").append(jumpUid);
        sb.append(", jumpUrl='").append(jumpUrl).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", circulateBroadcast=").append(circulateBroadcast);
        sb.append(", circulateInterval=").append(circulateInterval);
        sb.append(", showDuration=").append(showDuration);
        sb.append(", startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        sb.append(", headPortrait='").append(headPortrait).append('\'');
        sb.append(", fontContent='").append(fontContent).append('\'');
        sb.append(", roomId=").append(roomId);
        sb.append(", userBroadcastType=").append(userBroadcastType);
        sb.append(", payload=").append(payload);
        sb.append('}');
        return sb.toString();
    }
}
