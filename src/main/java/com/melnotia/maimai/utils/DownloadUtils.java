/*
 * Queues a download from a URL with the system DownloadManager, saving into the public Downloads
 * directory with a notification that stays after completion. Empty URLs are ignored.
 */
package com.melnotia.maimai.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

public class DownloadUtils {
    public static void downloadFile(String url) {
        if (TextUtils.isEmpty(url)) return;
        //创建下载任务
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //在通知栏中显示，下载完成后仍显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //保存到系统下载目录，文件名取自url
        String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
        // The file name is everything after the last "/", so a URL ending in "/files/app.apk" is
        // saved as "app.apk". Any query text after the name stays part of it.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        //获取DownloadManager
        DownloadManager downloadManager = (DownloadManager) Utils.getApp().getSystemService(Context.DOWNLOAD_SERVICE);
        //将下载任务加入下载队列，否则不会进行下载
        downloadManager.enqueue(request);
    }
}
