/*
 * Turns raw rich and charm level numbers into display data: a tier enum, a position inside that
 * tier, and resource ids for the name string, icon and color. Instances come from Factory.create,
 * either directly or through its three wrappers. Create stores the two raw levels and then
 * applyLevels fills every derived field from them. A track passed as 0 maps to that track's None
 * tier. The fields are public and mutable, and changing a raw level afterwards does not refresh
 * the derived fields.
 */
package com.melnotia.maimai.utils.roomManager.pojo;

import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import tv.master.common.R;

public class RoomUserLevel {

    /**
     * Raw rich level exactly as given, and not clamped.
     */
    public int richLevel;

    public ERichLevel richLevelTier;

    /**
     * Position inside the rich tier, starting at 1; it is 0 for the None tier.
     */
    public int richLevelSubLevel;

    /**
     * String resource id looked up by name; the name's number is clamped to the range 1..40.
     */
    public int richLevelNameRes;

    public int richLevelColor;

    /**
     * Raw charm level exactly as given, and not clamped.
     */
    public int charmLevel;

    public ECharmLevel charmLevelTier;

    /**
     * Position inside the charm tier, from 1 to 10; it is 0 for the None tier.
     */
    public int charmLevelSubLevel;

    /**
     * Drawable resource id of the tier icon; it is 0 when there is no charm tier.
     */
    public int charmLevelIconRes;

    public int charmLevelColor;

    public static class Factory {

        /**
         * 从用户信息中创建 土豪等级与魅力等级
         */
        public static RoomUserLevel fromUserInfo(RoomUserInfo info) {
            // The info object is read directly, so it must not be null.
            return create(info.iRichLevel, info.iCharmLevel);
        }

        public static RoomUserLevel fromRichLevel(int richLevel) {
            // A charm level of 0 gives the None charm tier, with a 0 icon and a 0 color.
            return create(richLevel, 0);
        }

        public static RoomUserLevel fromCharmLevel(int charmLevel) {
            return create(0, charmLevel);
        }

        public static RoomUserLevel create(int richLevel, int charmLevel) {
            RoomUserLevel result = new RoomUserLevel();
            result.richLevel = richLevel;
            result.charmLevel = charmLevel;

            applyLevels(result);
            return result;
        }

        private static void applyLevels(RoomUserLevel roomUserLevel) {
            final int richLevel = roomUserLevel.richLevel;
            final int charmLevel = roomUserLevel.charmLevel;

            if (richLevel >= 1 && richLevel < 40){
                // The resource name is built from the level, so level 17 looks up "richlevel_17".
                // Levels of 40 and above use "richlevel_40", and levels of 0 or below fall back to
                // "richlevel_1" even though their tier is None.
                roomUserLevel.richLevelNameRes =  ResourceUtils.getResId("richlevel_" + richLevel);
            } else if (richLevel >= 40){
                roomUserLevel.richLevelNameRes =   ResourceUtils.getResId("richlevel_40");
            } else {
                roomUserLevel.richLevelNameRes = ResourceUtils.getResId("richlevel_1");
            }

            // Each band's sub level is the raw level minus the last level of the band before it.
            // For example, 17 falls in 14..19, giving 17 - 13 = 4.
            if (richLevel >= 1 && richLevel <= 2) {
                roomUserLevel.richLevelTier = ERichLevel.richLevel_Fu;
                roomUserLevel.richLevelColor = R.color.fu;
                roomUserLevel.richLevelSubLevel = richLevel;

            } else if (richLevel >= 3 && richLevel <= 4) {
                roomUserLevel.richLevelTier = ERichLevel.richLevel_Zi;
                roomUserLevel.richLevelColor = R.color.zi;
                roomUserLevel.richLevelSubLevel = richLevel - 2;

            } else if (richLevel >= 5 && richLevel <= 7) {
                roomUserLevel.richLevelTier = ERichLevel.richLevel_Bo;
                roomUserLevel.richLevelColor = R.color.bo;
                roomUserLevel.richLevelSubLevel = richLevel - 4;

            } else if (richLevel >= 8 && richLevel <= 10) {
                roomUserLevel.richLevelTier = ERichLevel.richLevel_gong;
                roomUserLevel.richLevelColor = R.color.gong;
                roomUserLevel.richLevelSubLevel = richLevel - 7;

            } else if (richLevel >= 11 && richLevel <= 13) {
                roomUserLevel.richLevelTier = ERichLevel.richLevel_Jun;
                roomUserLevel.richLevelColor = R.color.jun;
                roomUserLevel.richLevelSubLevel = richLevel - 10;

            } else if (richLevel >= 14 && richLevel <= 19) {
                roomUserLevel.richLevelTier = ERichLevel.richLevel_Guo;
                roomUserLevel.richLevelColor = R.color.guo;
                roomUserLevel.richLevelSubLevel = richLevel - 13;

            } else if (richLevel >= 20 && richLevel <= 23) {
                roomUserLevel.richLevelTier = ERichLevel.richLevel_Di;
                roomUserLevel.richLevelColor = R.color.di;
                roomUserLevel.richLevelSubLevel = richLevel - 19;

            } else if (richLevel >= 24 && richLevel <= 30) {
                roomUserLevel.richLevelTier = ERichLevel.richLevel_Tian;
                roomUserLevel.richLevelColor = R.color.tian;
                roomUserLevel.richLevelSubLevel = richLevel - 23;

            } else if (richLevel >= 31 && richLevel <= 35) {
                roomUserLevel.richLevelTier = ERichLevel.richLevel_Chuang;
                roomUserLevel.richLevelColor = R.color.chuang;
                roomUserLevel.richLevelSubLevel = richLevel - 30;

            } else if (richLevel >= 36 && richLevel <= 40) {
                roomUserLevel.richLevelTier = ERichLevel.richLevel_Zun;
                roomUserLevel.richLevelColor = R.color.zun;
                roomUserLevel.richLevelSubLevel = richLevel - 35;

            } else if (richLevel >= 41) {
                roomUserLevel.richLevelTier = ERichLevel.richLevel_Zun;
                roomUserLevel.richLevelColor = R.color.zun;
                roomUserLevel.richLevelSubLevel = 5;

            } else {
                // Levels of 0 or below get the None tier but still take the first tier's color,
                // unlike the charm track, which uses 0.
                roomUserLevel.richLevelTier = ERichLevel.richLevel_None;
                roomUserLevel.richLevelColor = R.color.fu;
                roomUserLevel.richLevelSubLevel = 0;
            }

            // Every charm band is ten levels wide, so the sub level is the level minus the band's
            // start plus 1. For example, 27 gives AiXin with sub level 7.
            if (charmLevel >= 1 && charmLevel <= 10) {
                roomUserLevel.charmLevelTier = ECharmLevel.charmLevel_SiYeCao;
                roomUserLevel.charmLevelIconRes = R.drawable.charmlevel_1;
                roomUserLevel.charmLevelColor = R.color.siyecao;
                roomUserLevel.charmLevelSubLevel = charmLevel;

            } else if (charmLevel >= 11 && charmLevel <= 20) {
                roomUserLevel.charmLevelTier = ECharmLevel.charmLevel_ShuiDi;
                roomUserLevel.charmLevelIconRes = R.drawable.charmlevel_2;
                roomUserLevel.charmLevelColor = R.color.shuidi;
                roomUserLevel.charmLevelSubLevel = charmLevel - 10;

            } else if (charmLevel >= 21 && charmLevel <= 30) {
                roomUserLevel.charmLevelTier = ECharmLevel.charmLevel_AiXin;
                roomUserLevel.charmLevelIconRes = R.drawable.charmlevel_3;
                roomUserLevel.charmLevelColor = R.color.aixin;
                roomUserLevel.charmLevelSubLevel = charmLevel - 20;

            } else if (charmLevel >= 31 && charmLevel <= 40) {
                roomUserLevel.charmLevelTier = ECharmLevel.charmLevel_ZuanShi;
                roomUserLevel.charmLevelIconRes = R.drawable.charmlevel_4;
                roomUserLevel.charmLevelColor = R.color.zuanshi;
                roomUserLevel.charmLevelSubLevel = charmLevel - 30;

            } else if (charmLevel >= 41) {
                // Levels above 40 stay in the top tier with the sub level fixed at 10.
                roomUserLevel.charmLevelTier = ECharmLevel.charmLevel_ZuanShi;
                roomUserLevel.charmLevelIconRes = R.drawable.charmlevel_4;
                roomUserLevel.charmLevelColor = R.color.zuanshi;
                roomUserLevel.charmLevelSubLevel = 10;

            } else {
                roomUserLevel.charmLevelTier = ECharmLevel.charmLevel_None;
                // Zero resource ids for the icon and color mean there is nothing to draw, so
                // callers must check for 0 before using them.
                roomUserLevel.charmLevelIconRes = 0;
                roomUserLevel.charmLevelColor = 0;
                roomUserLevel.charmLevelSubLevel = 0;
            }

        }
    }
}
