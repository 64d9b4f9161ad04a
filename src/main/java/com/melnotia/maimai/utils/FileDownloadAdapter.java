/*
 * Turns FileDownloader's listener calls into three optional hooks. Progress, completion and error
 * go to onDownloadProgress, onDownloadCompleted and onDownloadError, while pending, paused and
 * warn are dropped. A subclass overrides only the hooks it needs.
 */
package com.melnotia.maimai.utils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * A FileDownloader listener with nothing to do by default: override the calls needed.
 */
public class FileDownloadAdapter extends FileDownloadListener {

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        onDownloadProgress(task, soFarBytes, totalBytes);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        onDownloadCompleted(task);
    }

    /**
     * A paused download reports neither progress nor error through the hooks, so a subclass that
     * must know of pauses overrides paused itself.
     */
    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        onDownloadError(task, e);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }

    public void onDownloadProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    public void onDownloadCompleted(BaseDownloadTask task) {
    }

    public void onDownloadError(BaseDownloadTask task, Throwable e) {
    }
}
