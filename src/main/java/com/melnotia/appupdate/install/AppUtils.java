/*
 * Helpers for the update flow: opening the store page, reading an APK file's versionName, and
 * comparing dotted version strings numerically. isNewerThanCurrent compares the installed app's
 * versionName with a given version and turns any failure into false.
 */
package com.melnotia.appupdate.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;

public class AppUtils {

    /**
     * 打开app市场页面并定位到对应app
     */
    public static void openMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when no app handles market links. NEW_TASK is needed
        // because callers pass the application context rather than an Activity.
        context.startActivity(intent);
    }

    /**
     * 获取文件versionName
     */
    public static String getApkVersionName(String filePath) {
        PackageInfo apkInfo = Utils.getApp().getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        // A missing or unreadable file gives an empty string, not null.
        return apkInfo != null ? apkInfo.versionName : "";
    }

    /**
     * 检查有新版本
     */
    public static boolean isNewerThanCurrent(String newVersion) {
        boolean newer = false;
        try {
            // A non-numeric part such as "2-beta" makes Integer.parseInt throw, and the catch
            // turns that into false.
            newer = isVersionGreater(com.blankj.utilcode.util.AppUtils.getAppVersionName(), newVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newer;
    }

    /**
     * Compares the parts one by one as integers, so 1.10 beats 1.9, and the first part that
     * differs decides the result. Empty parts count as 0. If all shared parts match, the version
     * with more parts wins: ("1.2", "1.2.0") is true, while ("1.2.0", "1.2") is false.
     */
    public static boolean isVersionGreater(String versionOld, String versionNew) {
        boolean RESULT = false;
        String[] NowVersion = versionOld.split("\\.");
        String[] NewVersion = versionNew.split("\\.");
        int LMin = Math.min(NowVersion.length, NewVersion.length);
        for (int i = 0; i < LMin; i++) {
            int NowVersionI = "".equals(NowVersion[i]) ? 0 : Integer.parseInt(NowVersion[i]);
            int NewVersionI = "".equals(NewVersion[i]) ? 0 : Integer.parseInt(NewVersion[i]);
            if (NewVersionI > NowVersionI) {
                return true;
            }
            if (NewVersionI < NowVersionI) {
                return false;
            }
        }

        if (NewVersion.length - NowVersion.length > 0) {
            RESULT = true;
        }
        return RESULT;
    }
}
