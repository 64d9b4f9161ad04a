/*
 * Base RxJava observer for HTTP calls that turns each emission or error into one of two callbacks,
 * onSuccess or onFailure, followed by onFinish. The final onNext, onError and onComplete fix this
 * routing, and subclasses override only the hooks and isOk.
 */
package com.melnotia.maimai.base;

import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpResponseObserver<T> extends DisposableObserver<T> {
    private static Map<String, Long> pathFilterMaps = new HashMap<String, Long>() {
        {
            Long zero = 0L;
            put("/wallet/broadcast/getList", zero);
            put("/room/heartbeat/heartbeat", zero);
            put("/support/report/traceInfo", zero);
        }
    };

    @Override
    public void onStart() {
    }

    /**
     * Null responses fail with -1005, and non-HttpResponse values fail with -1000. An HttpResponse
     * whose code passes isOk goes to onSuccess; otherwise its own code and message are passed on.
     * For example, code 404 reaches onFailure with errCode 404.
     */
    @Override
    public final void onNext(T rsp) {
        if (rsp == null) {
            onFailure(new BaseException(-1005, "response is null",
                    new IOException("response == null")));
        } else {
            if (rsp instanceof HttpResponse) {
                HttpResponse response = (HttpResponse) rsp;
                if (isOk(response.code)) {
                    onSuccess(rsp);
                } else {
                    onFailure(new BaseException(response.code,
                            response.message, new IOException("response code != 200")));
                }
            } else {
                onFailure(new BaseException(-1000, "System Error",
                        new IOException("response not a HttpResponse")));
            }
        }
        onFinish();
    }

    /**
     * Transport or parse errors are wrapped by BaseException.buildException, so onFailure always
     * receives a BaseException.
     */
    @Override
    public final void onError(Throwable e) {
        onFailure(BaseException.buildException(e));
        onFinish();
    }

    /**
     * Completion is ignored, so a stream that completes without emitting calls neither onSuccess,
     * onFailure nor onFinish.
     */
    @Override
    public final void onComplete() {

    }

    public void onFinish() {

    }

    /**
     * Only exactly 200 counts as success unless a subclass widens this check.
     */
    public boolean isOk(int code) {
        return code == 200;
    }

    public void onSuccess(T response) {

    }

    public void onFailure(BaseException e) {

    }
}
