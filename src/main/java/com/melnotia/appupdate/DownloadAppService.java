/*
 * Lets a bound client start and cancel HTTP file downloads as Rx streams. A client binds, gets the
 * service as an AppDownloader through LocalBinder, and subscribes to download. Each subscription
 * runs one blocking request on the subscribing thread, writes the body to a .part file, then
 * renames that file over the target. Running requests are kept in calls by URL so that cancel can
 * reach them.
 */
package com.melnotia.appupdate;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Bound service that downloads the update file: GET url into path/fileName, emitting the item with
 * its progress (percent) as bytes arrive, 100 once the file is complete.
 */
public class DownloadAppService extends Service implements AppDownloader {
    private final LocalBinder binder = new LocalBinder();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Keyed by URL, so two downloads of the same URL share one key: the later put replaces the
     * earlier call, and cancel reaches only that one.
     */
    private final Map<String, Call> calls = new ConcurrentHashMap<>();

    public class LocalBinder extends Binder {
        public AppDownloader getService() {
            return DownloadAppService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public Observable<DownloadItem> download(final DownloadItem downloadItem) {
        // Nothing runs until subscription, and each new subscribe starts a new request.
        return Observable.create(new ObservableOnSubscribe<DownloadItem>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadItem> emitter) throws Exception {
                Call call = client.newCall(new Request.Builder().url(downloadItem.url).build());
                calls.put(downloadItem.url, call);
                File target = new File(downloadItem.path, downloadItem.fileName);
                // Bytes go to the .part file first, so an existing target is replaced only once
                // the whole body has arrived.
                File part = new File(downloadItem.path, downloadItem.fileName + ".part");
                try (Response response = call.execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("download failed: HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length; then no progress is
                    // emitted before the final 100.
                    long total = body.contentLength();
                    long done = 0;
                    float reported = -1;
                    target.getParentFile().mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = Files.newOutputStream(part.toPath())) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // Progress is capped at 99 so that 100 is reported only after the
                                // rename; for example, 5,000 of 20,000 bytes gives 25. Emitting
                                // only when the whole percent changes limits this to about one
                                // event per percent.
                                float progress = Math.min(99, (int) (done * 100 / total));
                                if (progress != reported) {
                                    reported = progress;
                                    downloadItem.progress = progress;
                                    emitter.onNext(downloadItem);
                                }
                            }
                        }
                    }
                    // The old file is deleted first because renameTo is not guaranteed to replace
                    // an existing file.
                    if (target.exists() && !target.delete()) {
                        throw new IOException("cannot replace " + target);
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot write " + target);
                    }
                    downloadItem.progress = 100;
                    emitter.onNext(downloadItem);
                    emitter.onComplete();
                } catch (IOException e) {
                    // Any I/O error, including the one a cancelled call raises, drops the partial
                    // file; the error is passed on only while the subscriber is still there.
                    part.delete();
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                } finally {
                    // The entry is removed whatever the outcome, so calls holds only running
                    // requests.
                    calls.remove(downloadItem.url);
                }
            }
        });
    }

    @Override
    public Observable<DownloadItem> cancel(DownloadItem downloadItem) {
        // A null URL is checked first because ConcurrentHashMap rejects null keys; removing the
        // call before cancelling it leaves the download's own finally nothing to remove.
        Call call = downloadItem.url == null ? null : calls.remove(downloadItem.url);
        if (call != null) {
            call.cancel();
        }
        // Emits the item at once, whether or not a running call was found.
        return Observable.just(downloadItem);
    }
}
