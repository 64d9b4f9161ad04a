/*
 * Serializable app-level settings; toString reports only pkGameGolds, which stays 5 unless a value
 * overwrites it.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class AppConfig implements Serializable {
    public int  singleChatSwitch ;

    /// pk 目前收益多少
    public int pkGameGolds = 5;

    @Override
    public String toString() {
        return "AppConfig{" +
                "pkGameGolds=" + pkGameGolds +
                '}';
    }
}
