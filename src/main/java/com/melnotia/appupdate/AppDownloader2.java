/*
 * Implements AppDownloader by binding to DownloadAppService and forwarding each request to the
 * service object returned by its LocalBinder. Every call makes a fresh binding through
 * ServiceBinder, so the binding lasts only as long as the subscription to the returned Observable,
 * and disposing that subscription unbinds the service. Results reach subscribers on the Android
 * main thread.
 */
package com.melnotia.appupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import com.melnotia.appupdate.install.ServiceBinder;
import com.melnotia.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class AppDownloader2 implements AppDownloader {
    private Context context;

    AppDownloader2(Context context) {
        this.context = context;
    }

    @Override
    public Observable<DownloadItem> download(final DownloadItem downloadItem) {
        return
        bindDownloadService()
        .flatMap(new Function<AppDownloader, ObservableSource<DownloadItem>>() {
            @Override
            public ObservableSource<DownloadItem> apply(
                AppDownloader appDownloader) throws Exception {
                Logger.debug("--download app-- | downItem = %s ", downloadItem);
                // Only the service's own stream is moved to the io scheduler and observed on the
                // main thread. Binding happens on whatever thread subscribes to the outer stream;
                // in UpdateManager.download that is the caller's thread.
                return appDownloader.download(downloadItem)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            }
        });
    }

    @Override
    public Observable<DownloadItem> cancel(final DownloadItem downItem) {
        return
            bindDownloadService()
                .flatMap(new Function<AppDownloader, ObservableSource<DownloadItem>>() {
                    @Override
                    public ObservableSource<DownloadItem> apply(
                        AppDownloader appDownloader) throws Exception {
                        Logger.debug("--cancel app-- | downItem = % ", downItem);
                        return appDownloader.cancel(downItem);
                    }
                })
            .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each call creates a new ServiceBinder and a new binding. The cast assumes the service hands
     * back its LocalBinder, and it throws ClassCastException for any other binder.
     */
    private Observable<AppDownloader> bindDownloadService() {
        Intent intent = new Intent(context, DownloadAppService.class);
        return new ServiceBinder()
            .bind(context, intent)
            .map(new Function<Binder, AppDownloader>() {
                @Override
                public AppDownloader apply(Binder binder) throws Exception {
                    return ((DownloadAppService.LocalBinder) binder).getService();
                }
            });
    }
}
