/*
 * Serializable bundle of common server settings: broadcast flags, room sound URLs, mic-leave
 * reporting rules, in-app WebView URL lists, ranking tabs, an optional AppTheme and party publish
 * thresholds. Private fields are read through getters. The public fields are read directly, as
 * AppTheme.get does with appTheme.
 */
package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.remoteconfig.UrlSettings;

import java.io.Serializable;
import java.util.List;

public class CommonConfig implements Serializable {

    public boolean closeBroadcast;//客户端未知 , 是否 禁止直播

    /**
     * Keeps its default of "1" unless deserialization overwrites it. No getter exposes it, so only
     * toString shows it.
     */
    private String doGetDomainConfig = "1";

    private String isDirectBroadcast = "0"; // 主播直播 是否开始 房间
    private String giftVoice; //房主收礼的提示音
    private String moneyVoice; //房主收钱的提示音
    /**
     * Like audioChange, this defaults to 1 when the server omits it, so a missing value acts the
     * same as an explicit 1.
     */
    private int leaveMic = 1; ///< 是否需要告诉服务器 用户离开麦位了
    private List<String> leaveMicExclude; ///< 之前判定 还会告诉服务器 离开麦位的,从此处过滤出来
    private int audioChange = 1; ///< 音频通道是否踢人，默认值是1，不禁止
    public int downloadThreshold ;//客户端未知 , 大文件 下载阈值

    public UrlSettings urlSettings;

    public List<String> webViewNotOutJumpList; /// 应用内跳转到Webview url列表
    public String quranContentUrl; ///< scripture content url
    public List<RankTab> rankingList ; ///  排行榜 列表
    public AppTheme appTheme;

    public String mushroomUrl;

    public int publishPartyCharmLevel ;//发布条件魅力等级
    public int publishPartyRichLevel ;//发布条件用户等级
    public int ludoHostingSeconds;
    public int ludoNotHostingSeconds;

    public String getIsDirectBroadcast() {
        return isDirectBroadcast;
    }

    public int getAudioChange() {
        return audioChange;
    }

    public int getLeaveMic() {
        return leaveMic;
    }

    /**
     * Returns the stored list itself, or null when none was supplied. Changes made through the
     * result therefore change this config.
     */
    public List<String> getLeaveMicExclude() {
        return leaveMicExclude;
    }

    public String getGiftVoice() {
        return giftVoice;
    }

    public String getMoneyVoice() {
        return moneyVoice;
    }

    /**
     * Lists only the string and mic fields plus rankingList. URL lists, theme and thresholds are
     * left out.
     */
    @Override
    public String toString() {
        return "CommonConfig{" +
                ", doGetDomainConfig='" + doGetDomainConfig + '\'' +
                ", isDirectBroadcast='" + isDirectBroadcast + '\'' +
                ", leaveMic=" + leaveMic +
                ", leaveMicExclude=" + leaveMicExclude +
                ", audioChange=" + audioChange +
                ", rankingList=" + rankingList +
                '}';
    }
}
