package com.melnotia.maimai.net.model.setting;

import java.io.Serializable;

public class SettingConfig implements Serializable {
    public String gameBroadcastHide;
    public String partyFansPush;
    public String rankHide;
    public int rankHideLevel;
    public boolean showNickColor;
    public boolean showNickColorLevel;
}
