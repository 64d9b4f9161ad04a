package com.melnotia.maimai.luckynumber.notify;

import com.melnotia.maimai.net.model.bj.ActivityRank;

import java.io.Serializable;

/** Pushed to the room when someone wins at lucky number. */
public class WinNotify implements Serializable {
    public ActivityRank activityRank;
}
