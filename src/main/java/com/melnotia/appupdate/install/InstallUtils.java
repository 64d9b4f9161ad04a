package com.melnotia.appupdate.install;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;

/**
 * Static helpers only. The constructor throws, so even reflective instantiation fails.
 */
public final class InstallUtils {

    private InstallUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 获取安装App的意图
     *
     * @param file      文件
     * @param authority 7.0及以上安装需要适配
     * @return intent
     */
    public static Intent getInstallIntent(File file,String authority) {
        // A null file gives a null Intent. The install methods check the file with FileUtils.isFileExists before
        // asking for one.
        if (file == null) return null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            data = Uri.fromFile(file);
        } else {
            // setFlags replaces all flags, so it must come before the addFlags below. The grant
            // lets the package installer read the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = FileProvider.getUriForFile(Utils.getApp(), authority, file);
        }
        // This MIME type is what the system package installer matches for ACTION_VIEW.
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // NEW_TASK is needed when the starting Context is not an Activity, as in installApk.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 安装App
     * @param filePath  文件路径
     * @param authority 7.0及以上安装需要适配
     */
    public static void installApk(String filePath,String authority) {
        installApk(FileUtils.getFileByPath(filePath),authority);
    }

    /**
     * 安装App
     * @param file      文件
     * @param authority 7.0及以上安装需要适配
     */
    public static void installApk(File file,String authority) {
        if (!FileUtils.isFileExists(file)) return;
        Utils.getApp().startActivity(getInstallIntent(file,authority));
    }

    /**
     * 安装App并等待结果
     *
     * @param activity    activity
     * @param filePath    文件路径
     * @param authority   7.0及以上安装需要适配
     * @param requestCode If >= 0, this code will be returned in onActivityResult() when the activity exits
     */
    public static void startInstallForResult(Activity activity, String filePath,String authority, int requestCode) {
        startInstallForResult(activity, FileUtils.getFileByPath(filePath),authority,requestCode);
    }

    /**
     * 安装App并等待结果
     *
     * @param activity    activity
     * @param file        文件
     * @param authority   7.0及以上安装需要适配
     * @param requestCode If >= 0, this code will be returned in onActivityResult() when the activity exits
     */
    public static void startInstallForResult(final Activity activity, final File file,String authority, int requestCode) {
        if (!FileUtils.isFileExists(file)) return;
        activity.startActivityForResult(getInstallIntent(file,authority), requestCode);
    }
}
