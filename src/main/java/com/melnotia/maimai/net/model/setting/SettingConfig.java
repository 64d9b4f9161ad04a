/*
 * Serializable holder of four boolean flags and two int levels, with nothing here that interprets
 * them.
 */
package com.melnotia.maimai.net.model.setting;

import java.io.Serializable;

public class SettingConfig implements Serializable {
    public boolean gameBroadcastHide;
    public boolean partyFansPush;
    public boolean rankHide;
    public int rankHideLevel;
    public boolean showNickColor;
    public int showNickColorLevel;
}
