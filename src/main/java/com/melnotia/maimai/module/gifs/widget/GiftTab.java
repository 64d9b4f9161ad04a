package com.melnotia.maimai.module.gifs.widget;

import java.io.Serializable;

/**
 * One tab of the gift panel: its type (which gift list it shows), its title and its icons for
 * the selected and normal states. Travels to its GiftFragment in the arguments.
 */
public class GiftTab implements Serializable {
    private int type;
    private String tabName;
    private int selectDrawable;
    private int normalDrawable;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getSelectDrawable() {
        return selectDrawable;
    }

    public void setSelectDrawable(int selectDrawable) {
        this.selectDrawable = selectDrawable;
    }

    public int getNormalDrawable() {
        return normalDrawable;
    }

    public void setNormalDrawable(int normalDrawable) {
        this.normalDrawable = normalDrawable;
    }
}
