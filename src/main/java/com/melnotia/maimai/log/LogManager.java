/*
 * Collects app logs in two streams and uploads them. Network trace records are queued on a
 * dedicated "log-worker" HandlerThread into a database; every five minutes uploadNetTrackLog sends
 * their text as one HTTP body, deletes the sent rows on success, and also rotates the file log.
 * File logs are written by Logger to kito.log in the cache dir; uploadLog copies that file to a
 * timestamped one, empties the original and hands the copy to OssManager. init must run before any
 * file upload, and startWatch must run before the database is used at all.
 */
package com.melnotia.maimai.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.blankj.utilcode.util.ZipUtils;
import com.blankj.utilcode.util.FileUtils;
import com.melnotia.log.LogConfig;
import com.melnotia.log.Logger;
import com.melnotia.maimai.analytics.AppReporter;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.util.StringUtil;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.PermissionsGrantedEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.RequestUtil;
import com.melnotia.maimai.net.model.jce.CallReportNotify;
import com.melnotia.maimai.upload.FilePathBuilder;
import com.melnotia.maimai.upload.OssManager;
import com.melnotia.maimai.upload.OssUploadCallback;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.greenrobot.eventbus.Subscribe;

/**
 * 对logger进行封装, 收集并上传日志
 **/
public class LogManager implements Handler.Callback {

    /**
     * 5*60*1_000 = 300_000 ms, the delay between periodic trace uploads.
     */
    private static final int UPLOAD_LOG_INTERVAL =5*60* 1_000;
    private static final String TAG = "LogManager";
    /**
     * Created eagerly when the class loads, so the worker thread starts before init is called.
     */
    private static LogManager logManager = new LogManager();
    private SharedPreferences sharedPreferences;

    /**
     * Lazily caches the default preferences; it holds no lock, so the first calls can race, but
     * each race just fetches the same default instance.
     */
    private SharedPreferences getSharedPreferences() {
        if(sharedPreferences!=null){
            return sharedPreferences;
        }
        sharedPreferences=PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        return sharedPreferences;
    }

    /**
     * Last issued track id, restored from preferences in init and persisted on every increment.
     */
    private AtomicLong trackId = new AtomicLong();
    private HandlerThread handlerThread = new HandlerThread("log-worker");
    /**
     * Bound to handlerThread's looper; logDao is set and used from runnables and messages on this
     * handler, which keeps database work on one thread.
     */
    private Handler logWorkerHandler;

    private LogManager(){
        handlerThread.start();
        logWorkerHandler = new Handler(handlerThread.getLooper(),this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler's own handleMessage run after this callback.
        if(msg.what== WHAT_UPLOAD_CODE){
            uploadNetTrackLog(false);
        }
        return false;
    }

    private Context context;

    /**
     * The lock makes the add, wrap and persist one step, so two callers cannot both see an id
     * above the limit. Ids advance by 2; for example 99_999_999 + 2 = 100_000_001 is over the
     * limit, so the counter resets and 0 is returned and stored.
     */
    public long addAndGetTrackId() {
        synchronized (trackId) {
            long i = trackId.addAndGet(2);
            if(i>100_000_000){
                trackId.set(0);
                i = trackId.get();
            }
            getSharedPreferences().edit().putLong("log_track_id",i).apply();
            return i;
        }
    }

    /**
     * After five seconds on the worker thread, this opens the DAO and starts the self-rescheduling
     * upload loop with launch=true, so the first pass skips the file upload.
     */
    public void startWatch() {
        logWorkerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logDao = AppLogDatabase.getInstance(context).logDao();
                uploadNetTrackLog(true);
            }
        },5_000);
    }

    /**
     * Runs on the worker thread. Records posted before startWatch's delayed runnable has set
     * logDao are dropped, and insert failures are swallowed.
     */
    public void insertLogItem(String type, long traceId, String uri, int httpCode, int resultCode) {
        logWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                if(logDao==null){
                    return;
                }
                try {
                    LogItem logItem = LogItem.create(type, traceId, uri, httpCode, resultCode);
                    Logger.tag(TAG).debug("插入NetTrack-Log %s",logItem);
                    logDao.insertAll(logItem);
                } catch (Exception e) {
                }
            }
        });
    }

    private static final int WHAT_UPLOAD_CODE = 1001;

    /**
     * Runs on the worker thread, either from startWatch or from the WHAT_UPLOAD_CODE message.
     */
    private void uploadNetTrackLog(boolean launch) {
        Message msg = Message.obtain();
        msg.what = WHAT_UPLOAD_CODE;
        // The next run is scheduled before any work, so the five-minute loop continues even if the
        // upload below fails.
        logWorkerHandler.sendMessageDelayed(msg, UPLOAD_LOG_INTERVAL);
        if(logDao!=null) {
            List<LogItem> itemsToUpload = logDao.getAll();
            // Only database rows are removed here; itemsToUpload itself is not changed, and all of
            // its items are still joined and sent below.
            deleteHalfFromDbIfNeed(itemsToUpload);
            Logger.tag(TAG).verbose("上传日志数据 count=%s", itemsToUpload.size());
            if (itemsToUpload.size() < 1) {
                // An empty database still rotates the file log on periodic runs, because the early
                // return skips the call at the end.
                if (!launch) {
                    uploadLog(true, false);
                }
                return;
            }
            StringBuilder logs = new StringBuilder();
            for (LogItem itemsInDb : itemsToUpload) {
                logs.append(itemsInDb.text);
                logs.append("\n");
            }

            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/octet-stream; charset=utf-8");
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // Each item's text is followed by a newline, so N rows give N lines in the
                    // body.
                    sink.write(StringUtil.getBytes(logs.toString()));
                }
            };
            MaiMaiAgent.chnlReportTraceInfo(body).subscribe(new HttpResponseObserver<HttpResponse<String>>() {
                @Override
                public void onSuccess(HttpResponse<String> response) {
                    if (response.isOk()) {
                        Logger.tag(TAG).debug("上传日志成功");
                        // The deletion is posted back to the worker thread, which keeps DAO access
                        // there whichever thread delivers the response. Only the rows from this
                        // batch are removed, so rows inserted during the request stay for the next
                        // run.
                        logWorkerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                logDao.deleteAll(itemsToUpload.toArray(new LogItem[0]));
                                Logger.tag(TAG).debug("删除日志成功");
                            }
                        });
                    } else {
                        Logger.tag(TAG).debug("上传日志失败 code=%s message=%s",response.code,response.message);
                    }
                }

                @Override
                public void onFailure(BaseException e) {
                    Logger.tag(TAG).debug(e,"上传日志失败");
                }
            });
        }
        if (!launch) {
            uploadLog(true, false);
        }
    }

    /**
     * Lists under 200 items are left alone. At 200 or more, half of the rows, taken from the end
     * of the list, are deleted from the database.
     */
    private void deleteHalfFromDbIfNeed(List<LogItem> itemsToUpload) {
        if (itemsToUpload.isEmpty()) {
            return;
        }
        if (itemsToUpload.size() < 200) {
            return;
        }
        Logger.tag(TAG).verbose("本地累计超过%s, 删除一半!!!!!!!!", itemsToUpload.size());
        // Trace for size 200: i starts at 199 and limit at 100, and both drop by one each pass.
        // The loop stops when limit-- reads 0, after 100 adds, covering indices 199 down to 100.
        // For size 201 it also removes 100 items, indices 200 down to 101.
        List<LogItem> toRemoveItems = new ArrayList<>(100);
        // 从末尾开始移除, 共移除 size/2 条
        for (int i = itemsToUpload.size() - 1, limit = itemsToUpload.size() / 2; i > limit && limit-- > 0; --i) {
            toRemoveItems.add(itemsToUpload.get(i));
        }
        logDao.deleteAll(toRemoveItems.toArray(new LogItem[0]));
    }

    private final static int MAX_COUNT_LOGS_IN_DB = 200;
    private LogDao logDao;

    public static LogManager getInstance() {
        return logManager;
    }

    /**
     * Empty until init sets it to the cache-dir "logs" folder, so files built before init land in
     * the process's working directory.
     */
    private static String LOG_DIR = "";

    public void init(Context context) {
        EventBusHelper.registerMessageReceiver(this);
        this.context  = context;
        trackId.set(getSharedPreferences().getLong("log_track_id",0));
        // 应用内部
        LOG_DIR = context.getCacheDir().getAbsolutePath() + "/logs";

        currentLogFile =
                new File(LOG_DIR, "kito.log");

        // Logger is only initialized after the parent directory exists.
        checkAndCreateDir();

        Logger.init(new LogConfig.Builder(context)
                .setFile(currentLogFile)
                .setEnableFallback(true)
                .setSizeLimit(50L)
                .setLogLevel(BaseApplication.debugEnabled?Log.VERBOSE: Log.INFO)
                .setShowThreadInfo(true)
                .build());
        // Writes the request header info at the top of the log.
        Logger.tag(TAG)
                .debugAll(RequestUtil.getLogHeadInfo()+"\n\n");

        Logger.tag(TAG).debug("[LogManager.init] currentLogFile=%s", currentLogFile);
    }

    /**
     * 在启动时, 上传
     */
    public void uploadLogWhenLaunch() {
        // Waits five seconds on the worker thread, then hands the file upload to the RxJava io
        // scheduler.
        logWorkerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadLogAsync(true);
            }
        },5_000);
    }

    @Subscribe
    public void onPermissionsGrantedEvent(PermissionsGrantedEvent event) {
        Logger.tag(TAG).debug("[LogManager.onPermissionsGrantedEvent].............");
        checkOrCreateLogFileDir();
    }

    public void checkOrCreateLogFileDir() {
        checkAndCreateDir();

    }

    /**
     * Creates the logs directory only when kito.log is missing. The call does nothing if init has
     * not set currentLogFile.
     */
    private void checkAndCreateDir() {
        if (currentLogFile != null && !currentLogFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            currentLogFile.getParentFile().mkdirs();
        }
    }

    private File currentLogFile;

    /**
     * A pushed CallReportNotify triggers a file upload with isLaunchUpload=false, which upload
     * reports as "isDeveloperPull".
     */
    @Subscribe
    public void callReportNotify(CallReportNotify notify) {
        Logger.tag(TAG).debug("[LogManager.callReportNotify].............");
        uploadLogAsync(false);
    }

    public void uploadLogAsync(boolean isLaunchUpload) {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        uploadLog(isLaunchUpload, false);
                    }
                });
    }

    /**
     * Reads currentLogFile without a null check, so init must have run. isZip is only passed on to
     * build the OSS path.
     */
    public void uploadLog(boolean isLaunchUpload, boolean isZip) {
        File newFile = new File(LOG_DIR, FilePathBuilder.TIMESTAMP_FORMAT.format(new Date()) + ".log");

        // A length of 1 or less counts as empty, matching the single byte left after truncation
        // below.
        if (currentLogFile.length() > 1) {
            boolean copyRet = FileUtils.copy(currentLogFile, newFile);
            if (copyRet) {
                try (FileOutputStream fos =
                            new FileOutputStream(currentLogFile, false)) {
                    // Opening without append truncates the file, and the single written byte gives
                    // it length 1.
                    fos.write(0);
                } catch (Throwable ignore) {
                    // If truncating failed and the original still has content, the copy is
                    // deleted, so the same lines are uploaded later from the original instead of
                    // twice.
                    if (currentLogFile.length() > 1) {
                        FileUtils.delete(newFile);
                        return;
                    }
                }

                Logger.tag(TAG).debug("[LogManager.uploadLog 拷贝成功] %s %s", currentLogFile.getAbsolutePath(), newFile.getAbsolutePath());
                upload(newFile.getAbsolutePath(), isLaunchUpload, isZip);
            } else {
                Logger.tag(TAG).debug("[LogManager.uploadLog 拷贝失败] %s %s", currentLogFile.getAbsolutePath(), newFile.getAbsolutePath());
            }
        }
    }

    /**
     * On the io scheduler, this zips every file in LOG_DIR into a "手动上传-" archive. That includes
     * kito.log and any copies not yet deleted. The archive is uploaded with zip=true.
     */
    public void uploadAll() {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        File newFile = new File(LOG_DIR, "手动上传-" + FilePathBuilder.TIMESTAMP_FORMAT.format(new Date()) + ".zip");
                        try {
                            boolean result = ZipUtils.zipFiles(FileUtils.listFilesInDir(new File(LOG_DIR)), newFile);
                            if (result) {
                                Logger.tag(TAG).debug("[LogManager.uploadLog 压缩成功上传全部");
                                upload(newFile.getAbsolutePath(),false,true);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shared by every upload on this instance and only decremented, so at most three retries
     * happen across the instance's whole lifetime.
     */
    int tryCount = 3;

    public void upload(final String path, final boolean isLaunchUpload, final boolean zip) {
        OssManager.getInstance().upload("kito-error-log-eu",
                path,
                FilePathBuilder.buildReportPath(isLaunchUpload, zip), new OssUploadCallback() {
                    @Override
                    public void onStart(OSSAsyncTask task) {

                    }

                    @Override
                    public void onSuccess(String url) {
                        AppReporter.report("analyze_log",isLaunchUpload? "isLaunchUpload":"isDeveloperPull",url);
                        // The local copy or zip is deleted only after an upload succeeds, so
                        // failed files stay in LOG_DIR and are picked up by uploadAll.
                        FileUtils.delete(path);
                        Logger.tag(TAG).debug("[LogManager.uploadLog success] url=%s", url);
                    }

                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onFailure(PutObjectRequest request, Throwable throwable) {
                        Logger.tag(TAG).debug(throwable, "[LogManager.uploadLog fail]");
                        // Each retry uploads the same path and OSS key builder arguments through a
                        // new callback.
                        if (tryCount > 0) {
                            tryCount--;
                            upload(path, isLaunchUpload, zip);
                        }
                    }
                });
    }

    /**
     * Only unregisters from the event bus; the worker thread and pending upload messages keep
     * running.
     */
    public void clear() {
        EventBusHelper.unregisterMessageReceiver(this);
    }
}
