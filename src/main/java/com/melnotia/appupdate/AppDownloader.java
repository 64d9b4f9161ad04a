package com.melnotia.appupdate;

import io.reactivex.Observable;

/**
 * Downloads a file, reporting progress through the emitted DownloadItem.
 */
public interface AppDownloader {
    Observable<DownloadItem> download(DownloadItem downloadItem);

    Observable<DownloadItem> cancel(DownloadItem downloadItem);
}
