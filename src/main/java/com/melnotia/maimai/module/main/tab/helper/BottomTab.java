/*
 * Describes each bottom-bar tab: its type code, title string, normal and selected icons, bundled
 * Lottie animation, page fragment class and fragment tag. Each visual getter first asks
 * AppTheme.get() for a theme value, then falls back to the bundled resource or a fixed color when
 * there is no theme or the value is empty. Icon and animation lookups take the tab's position in
 * the bar, not its type. getShowTabs fixes that order as Home, Live, Message, Personal, so
 * positions 0 to 3 line up with the theme's room, party, message and me fields. The composition
 * field is a cache that BottomNavBarView fills and clears.
 */
package com.melnotia.maimai.module.main.tab.helper;

import android.graphics.Color;
import android.text.TextUtils;

import com.airbnb.lottie.LottieComposition;
import com.dallevex.keke.R;
import com.melnotia.maimai.module.conversation.TabConversationFragment;
import com.melnotia.maimai.module.main.MainFragment;
import com.melnotia.maimai.module.mine.MineFragment;
import com.melnotia.maimai.module.tablive.TabLiveFragment;
import com.melnotia.maimai.net.model.AppTheme;
import com.melnotia.maimai.ui.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部tab标志数据对象
 */
public enum BottomTab {
    HomeTab(0, R.string.tab_rooms, R.drawable.ic_home_buttum_home, R.drawable.ic_home_buttum_home_select,
            "lottie/voice.json", MainFragment.class, "HomeFragment2"),
    LiveTab(1, R.string.tab_name_Live, R.drawable.ic_home_buttum_party, R.drawable.ic_home_buttum_party_select,
            "lottie/live.json", TabLiveFragment.class, "PartyFragment"),
    MessageTab(3, R.string.tab_name_msg, R.drawable.ic_home_buttum_msg, R.drawable.ic_home_buttum_msg_select,
            "lottie/message.json", TabConversationFragment.class, "TabConversationFragment"),
    PersonalTab(4, R.string.tab_name_personal, R.drawable.ic_home_buttum_personal,
            R.drawable.ic_home_buttum_personal_select, "lottie/me.json", MineFragment.class, "MineFragment");

    /**
     * Type codes matching the constants' type values; TYPE_RECORDER (2) has no enum constant, so
     * no shown tab carries it.
     */
    static final public int TYPE_VOICE = 0; //语音房
    static final public int TYPE_LIVE = 1;  //直播房
    static final public int TYPE_RECORDER = 2; //点播
    static final public int TYPE_MESSAGE = 3; //消息
    static final public int TYPE_PERSONAL = 4; //个人中心

    /**
     * Stable code used by BottomNavBarView.setTabBadge to find a tab and stored as its view tag;
     * unlike the bar position, it skips 2.
     */
    public final int type;

    public int titleResId;
    private int iconResIdNormal;
    private int iconResIdSelected;
    public Class fragmentClass;
    public String tag;
    private String lottieFileName;

    /**
     * Parsed Lottie animation cached per tab; null means not loaded yet, and BottomNavBarView
     * resets it to null on a config update so it is loaded again.
     */
    public LottieComposition composition;

    /**
     *
     * @param type
     * @param titleResId 标题 resourceId
     * @param iconResIdNormal 默认 icon Id
     * @param iconResIdSelected 选中 icon Id
     * @param lottieFileName lottie动画资源
     * @param fragmentClass
     * @param tag
     */
    BottomTab(final int type, final int titleResId,
              final int iconResIdNormal, final int iconResIdSelected,
              String lottieFileName, Class fragmentClass, String tag) {
        this.type = type;
        this.titleResId = titleResId;
        this.iconResIdNormal = iconResIdNormal;
        this.iconResIdSelected = iconResIdSelected;
        this.fragmentClass = fragmentClass;
        this.tag = tag;
        this.lottieFileName = lottieFileName;
    }

    /**
     * Returns the theme animation for this bar position when it is non-empty, otherwise this
     * constant's bundled asset path; with no theme, every position gives the asset path.
     */
    public String getAnimationUrlByIndex(int idx) {
        String animationUrl = getAppThemeAnimationUrlByIndex(idx);
        if (!TextUtils.isEmpty(animationUrl)) {
            return animationUrl;
        }
        return lottieFileName;
    }

    // idx is the position of the tab in the bar, not its type
    private String getAppThemeAnimationUrlByIndex(int idx) {
        AppTheme appTheme = AppTheme.get();
        if (null == appTheme) {
            return "";
        }
        // Positions past 3 have no theme field and yield an empty string, which sends callers to
        // the bundled fallback.
        switch (idx) {
            case 0:
                return appTheme.roomAnimation;
            case 1:
                return appTheme.partyAnimation;
            case 2:
                return appTheme.messageAnimation;
            case 3:
                return appTheme.meAnimation;
            default:
                return "";
        }
    }

    /**
     * Uses the theme text color when present and parseable; Color.parseColor throws on a malformed
     * string, and the catch returns the same default as the missing case.
     */
    public int getNormalTextColor() {
        AppTheme appTheme = AppTheme.get();
        if (null == appTheme || TextUtils.isEmpty(appTheme.textColor)) {
            return Color.parseColor("#FFDEE0E0");
        }
        try {
            return Color.parseColor(appTheme.textColor);
        } catch (Exception e) {
            return Color.parseColor("#FFDEE0E0");
        }
    }

    /**
     * Same fallback rules as getNormalTextColor, applied to the selected color field.
     */
    public int getSelectTextColor() {
        AppTheme appTheme = AppTheme.get();
        if (null == appTheme || TextUtils.isEmpty(appTheme.textSelectedColor)) {
            return Color.parseColor("#FF04DEC8");
        }
        try {
            return Color.parseColor(appTheme.textSelectedColor);
        } catch (Exception e) {
            return Color.parseColor("#FF04DEC8");
        }
    }

    /**
     * Returns a URI string in both branches, so GlideUtils loads theme URLs and bundled drawables
     * through one path.
     */
    public String getIconNormal(int idx) {
        String appUrlIcon = getAppThemeByIndex(idx, true);
        if (!TextUtils.isEmpty(appUrlIcon)) {
            return appUrlIcon;
        }
        return GlideUtils.getDrawableUri(iconResIdNormal);
    }

    public String getIconSelect(int idx) {
        String appUrlIcon = getAppThemeByIndex(idx, false);
        if (!TextUtils.isEmpty(appUrlIcon)) {
            return appUrlIcon;
        }
        return GlideUtils.getDrawableUri(iconResIdSelected);
    }

    /**
     * True only when a theme exists and its tabHideText flag is exactly 1; any other value keeps
     * titles shown.
     */
    public boolean tabHideText() {
        AppTheme appTheme = AppTheme.get();
        return null != appTheme && appTheme.tabHideText == 1;
    }

    // idx is the position of the tab in the bar, not its type
    private String getAppThemeByIndex(int idx, boolean unSelected) {
        AppTheme appTheme = AppTheme.get();
        if (null == appTheme) {
            return "";
        }
        switch (idx) {
            case 0:
                return unSelected ? appTheme.roomIcon : appTheme.roomSelectedIcon;
            case 1:
                return unSelected ? appTheme.partyIcon : appTheme.partySelectedIcon;
            case 2:
                return unSelected ? appTheme.messageIcon : appTheme.messageSelectedIcon;
            case 3:
                return unSelected ? appTheme.meIcon : appTheme.meSelectedIcon;
            default:
                return "";
        }
    }

    /**
     * Builds a new list on each call; its order defines the bar positions that the index-based
     * theme lookups depend on, so reordering it changes which theme icon and animation each tab
     * gets.
     */
    public static List<BottomTab> getShowTabs() {
        List<BottomTab> tabs = new ArrayList<>();
        tabs.add(HomeTab);
        tabs.add(LiveTab);
        tabs.add(MessageTab);
        tabs.add(PersonalTab);
        return tabs;
    }
}
