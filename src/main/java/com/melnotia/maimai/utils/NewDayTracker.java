/*
 * Tracks in preferences the day of the year on which each once-a-day action last ran, so callers
 * can run it once per day. The upload-log check reads and marks in one call under a shared key.
 * Sign, activity and update use keys prefixed with the current user id, and their checks only
 * read. A caller must call the matching mark method after acting, or the check keeps returning
 * true.
 */
package com.melnotia.maimai.utils;

import com.blankj.utilcode.util.Utils;
import com.melnotia.maimai.UserSession;

import java.util.Calendar;

public class NewDayTracker {

    public static boolean checkAndMarkUploadDay() {
        // A value of -1 means never marked. Any stored day that differs from today counts as new
        // and is overwritten, so only the first call each day returns true.
        int dayOfYear = PreferenceUtils.getInt(Utils.getApp(), "isNewDayForUploadLog", -1);
        int of = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (dayOfYear == -1 || dayOfYear != of) {
            PreferenceUtils.putInt(Utils.getApp(), "isNewDayForUploadLog", of);
            return true;
        }else{
            return false;
        }
    }


    /**
     * 检查是否是新的签到
     * @return
     */
    public static boolean isNewDayForSign() {
        // The uid prefix keeps one stored day per user. After switching users, the new key reads
        // as -1 and so counts as new.
        String key = UserSession.getUid() + "isNewDayForSign";
        int dayOfYear = PreferenceUtils.getInt(Utils.getApp(), key, -1);
        int of = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (dayOfYear == -1 || dayOfYear != of) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查是否是新的活动
     * @return
     */
    public static boolean isNewDayForAct() {
        String key = UserSession.getUid() + "isNewDayForAct";
        int dayOfYear = PreferenceUtils.getInt(Utils.getApp(), key, -1);
        int of = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (dayOfYear == -1 || dayOfYear != of) {
            return true;
        } else {
            return false;
        }
    }

    public static void markActDay() {
        String key = UserSession.getUid() + "isNewDayForAct";
        int of = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        PreferenceUtils.putInt(Utils.getApp(), key, of);
    }

    public static boolean isNewDayForUpdate() {
        String key = UserSession.getUid() + "isNewDayForUpdate";
        int dayOfYear = PreferenceUtils.getInt(Utils.getApp(), key, -1);
        int of = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (dayOfYear == -1 || dayOfYear != of) {
            return true;
        } else {
            return false;
        }
    }

    public static void markUpdateDay() {
        String key = UserSession.getUid() + "isNewDayForUpdate";
        int of = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        PreferenceUtils.putInt(Utils.getApp(), key, of);
    }

    public static void markSignDay() {
        String key = UserSession.getUid() + "isNewDayForSign";
        int of = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        PreferenceUtils.putInt(Utils.getApp(), key, of);
    }
}
