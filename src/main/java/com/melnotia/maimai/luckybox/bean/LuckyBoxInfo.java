package com.melnotia.maimai.luckybox.bean;

import java.io.Serializable;
import java.util.List;

/** A lucky box opened in a room: its reward slots. */
public class LuckyBoxInfo implements Serializable {
    private List<LuckyBoxRewardInfo> luckyBoxRewardInfoList;

    public List<LuckyBoxRewardInfo> getLuckyBoxRewardInfoList() {
        return luckyBoxRewardInfoList;
    }

    public void setLuckyBoxRewardInfoList(List<LuckyBoxRewardInfo> luckyBoxRewardInfoList) {
        this.luckyBoxRewardInfoList = luckyBoxRewardInfoList;
    }
}
