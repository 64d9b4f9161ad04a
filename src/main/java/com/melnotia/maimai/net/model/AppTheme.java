/*
 * Serializable theme of top-bar and tab icons, animations and colors that applies only between
 * startTime and endTime. get reads the theme from the shared AppState.commonConfig holder and
 * returns it only while isAlive holds. It returns null when there is no config, no theme, or the
 * time window has passed, so callers treat null as using the default look.
 */
package com.melnotia.maimai.net.model;

import com.melnotia.maimai.AppState;

import java.io.Serializable;

public class AppTheme implements Serializable {
    public int startTime;

    public int endTime;

    public String topBackground;
    public String topLineColor;

    public String meIcon;
    public String meSelectedIcon;
    public String meAnimation;

    public String textColor;
    public String textSelectedColor;

    public String roomIcon;
    public String roomSelectedIcon;
    public String roomAnimation;

    public String messageIcon;
    public String messageSelectedIcon;
    public String messageAnimation;

    /// 是否隐藏选中的文字
    public int tabHideText;

    public String searchIcon;
    public String topTextColor;
    public String topSelectedTextColor;

    public String partyIcon;

    public String partySelectedIcon;

    public String partyAnimation;

    public static AppTheme get() {
        CommonConfig commonConfig = AppState.commonConfig.get();
        if (commonConfig == null) return null;

        AppTheme appTheme = commonConfig.appTheme;
        if (appTheme == null) return null;
        return appTheme.isAlive() ? appTheme : null;
    }

    /**
     * Both bounds are inclusive and compared in seconds. With startTime 100 and endTime 200, a now
     * of 200 is alive and a now of 201 is not.
     */
    public boolean isAlive() {
        long now = System.currentTimeMillis() / 1000;
        return now >= startTime && now <= endTime;
    }
}
