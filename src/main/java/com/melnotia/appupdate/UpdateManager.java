/*
 * Drives the app-update flow from a process-wide singleton. checkUpdate asks the configured
 * UpdateChecker, and when an update needs notice it prunes the cached APK and shows UpdateDialog.
 * A StatusEvent received over EventBus then either opens the store page or starts a download into
 * the external cache directory. Download progress is rebroadcast as ProgressEvent, and a finished
 * file goes to ApkInstaller. setChecker must run before checkUpdate, and init must run before any
 * StatusEvent or download, because init creates the downloader and the installer and registers for
 * events.
 */
package com.melnotia.appupdate;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.FileUtils;
import com.melnotia.appupdate.event.ProgressEvent;
import com.melnotia.appupdate.event.StatusEvent;
import com.melnotia.appupdate.install.AppUtils;
import com.melnotia.log.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UpdateManager {


    private static final String TAG = "UpdateManger";
    /**
     * The instance is published through double-checked locking in getInstance; volatile keeps
     * other threads from seeing a half-built object.
     */
    private static volatile UpdateManager instance;


    /**
     * This fixed file name in the external cache directory is shared by startDownload and
     * checkLocalApk.
     */
    private static final String APK_NAME = "update.apk";

    private UpdateChecker checker;
    private AppDownloader downloader;
    private ApkInstaller installer;

    /**
     * Holds the check and download subscriptions. cancel clears this set, which disposes them and,
     * for a download, unbinds the service.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private UpdateManager() {}

    public void setChecker(UpdateChecker checker) {
        this.checker = checker;
    }

    public UpdateChecker getChecker() {
        return checker;
    }

    public void checkUpdate() {
        checkUpdate(null);
    }

    /**
     * Checker errors are only logged and nothing is shown to the user.
     */
    public void checkUpdate(Object data) {
        Disposable disposable =
            checker.checkUpdate(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateChecker>() {
                    @Override
                    public void accept(UpdateChecker checker) throws Exception {
                        // The dialog appears only when there is an update and the checker asks for
                        // notice; otherwise the result is dropped. checkLocalApk runs first so
                        // that an outdated cached APK is removed before the user chooses to
                        // download.
                        if (checker.hasUpdate()) {
                            if (checker.isNeedNotice()) {
                                checkLocalApk();
                                UpdateDialog.show(Utils.getApp());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.tag(TAG).debug(throwable, "check update fail");
                    }
                });
        disposables.add(disposable);
    }

    public boolean hasUpdate() {
        return checker.hasUpdate();
    }

    /**
     * Any state other than STATE_DOWNLOAD, including STATE_CHECK, opens the store page. If that
     * throws, for example because no app handles market links, the code falls back to a direct
     * download. No threadMode is given, so this runs on the posting thread.
     */
    @Subscribe
    public void onEvent(StatusEvent statusEvent) {
        if (statusEvent.state == StatusEvent.STATE_DOWNLOAD) {
            startDownload();
        } else {
            try {
                AppUtils.openMarket(Utils.getApp(), com.blankj.utilcode.util.AppUtils.getAppPackageName());
            } catch (Throwable e) {
                Logger.tag(TAG).debug(e);
                startDownload();
            }
        }
    }

    private static String getApkDir() {
        return Utils.getApp().getExternalCacheDir().getAbsolutePath();
    }

    /**
     * Builds the item from the checker's URL and the fixed cache path, so the download writes the
     * same file that checkLocalApk later examines.
     */
    private void startDownload() {
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.url = checker.downloadUrl();
        downloadItem.path = getApkDir();
        downloadItem.fileName = APK_NAME;
        download(downloadItem);
    }

    // Deletes the cached apk unless it is newer than the installed app
    public void checkLocalApk() {
        File localApk = new File(getApkDir(), APK_NAME);
        String localVersion = AppUtils.getApkVersionName(localApk.getAbsolutePath());
        Logger.tag(TAG)
            .debug("local apk version code: %s  file: %s", localVersion, localApk.getAbsolutePath());
        // Example: with 1.2.0 installed, a cached 1.3 is newer and is kept. A cached 1.2, or a
        // missing or unreadable file whose version is "", is not newer and is deleted.
        if (!AppUtils.isNewerThanCurrent(localVersion)) {
            FileUtils.delete(localApk);
        }
    }

    /**
     * The initialized flag prevents a second EventBus registration, which EventBus rejects with an
     * exception.
     */
    public void init() {
        if (!initialized) {
            initialized = true;
            downloader = new AppDownloader2(Utils.getApp());
            installer = new ApkInstaller();
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Clears the flag so a later init registers again and recreates the downloader and installer.
     * Running subscriptions are not disposed here.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        initialized = false;
    }



    /**
     * Set only by init and release.
     */
    private boolean initialized = false;

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * No scheduler is set here because AppDownloader2 already delivers on the main thread.
     */
    public void download(DownloadItem downloadItem) {
        Disposable disposable = downloader.download(downloadItem)
            .subscribe(new Consumer<DownloadItem>() {
                @Override
                public void accept(DownloadItem downloadItem) throws Exception {
                    // Progress must equal 100 exactly; any other value, such as 99.5, is posted as
                    // STATE_PROGRESS. Installation is tried before STATE_FINISHED is posted, and
                    // STATE_FINISHED is posted even when the installer rejects the file or the
                    // file is missing.
                    if (downloadItem.progress == 100) {
                        File file = new File(downloadItem.path, downloadItem.fileName);
                        Logger.tag(TAG).debug("download finish and install... file=%s exists=%s",
                            file.getAbsolutePath(), file.exists());
                        installer.install(file);
                        ProgressEvent progressEvent = new ProgressEvent(ProgressEvent.STATE_FINISHED);
                        progressEvent.progress = 100;
                        EventBus.getDefault().post(progressEvent);

                    } else {
                        Logger.tag(TAG).debug("download precent: %s", downloadItem.progress);
                        ProgressEvent progressEvent = new ProgressEvent(ProgressEvent.STATE_PROGRESS);
                        progressEvent.progress = downloadItem.progress;
                        EventBus.getDefault().post(progressEvent);
                    }

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.tag(TAG).debug(throwable, "download fail");
                    // Failure events keep the default progress of 0.
                    ProgressEvent progressEvent = new ProgressEvent(ProgressEvent.STATE_FAILED);
                    EventBus.getDefault().post(progressEvent);
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    Logger.tag(TAG).debug("download complete");
                }
            }, new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) throws Exception {

                }
            });
        disposables.add(disposable);
    }

    /**
     * The result of the cancel stream is ignored. Clearing the disposables right after subscribing
     * disposes any running download and check without waiting for the cancel to reach the service.
     */
    public void cancel(DownloadItem downloadItem) {
        downloader.cancel(downloadItem).subscribe(new Consumer<DownloadItem>() {
            @Override
            public void accept(DownloadItem downloadItem) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.tag(TAG).debug(throwable, "cancel fail");
            }
        });
        disposables.clear();
    }
}
