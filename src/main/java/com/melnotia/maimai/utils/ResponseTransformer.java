/*
 * Builds an RxJava transformer for HTTP response streams. It subscribes on the IO scheduler,
 * delivers on the Android main thread, and inspects each response's code on the way without
 * changing the item. A 401 posts a token-invalid event, code 12001 shows a connecting toast while
 * a room id is set, and other responses are logged.
 */
package com.melnotia.maimai.utils;

import com.melnotia.log.Logger;
import com.melnotia.maimai.common.app.CommonEvents;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import io.reactivex.functions.Function;
import tv.master.common.R;

public final class ResponseTransformer {

    private static final String TAG = "HttpRequest-Rxjava-Interceptor";

    private ResponseTransformer() {
    }

    public static <T extends HttpResponse> io.reactivex.ObservableTransformer<T, T> responseTransformer() {
        return new io.reactivex.ObservableTransformer<T, T>() {

            @Override
            public io.reactivex.ObservableSource<T> apply(io.reactivex.Observable<T> observable) {
                return observable.map(new Function<T, T>() {
                    @Override
                    public T apply(T data) throws Exception {
                        if (data.code == 401) {
                            Logger.tag(TAG).debugAll("Response data=%s", data.toString());
                            EventBusHelper.postMessage(new CommonEvents.TokenInvalidEvent());
                        } else if (data.code == 12001 && RoomManagerUtils.getRoomId() > 0) {
                            ToastUtils.show(R.string.connecting);
                        } else {
                            Logger.tag(TAG).debugAll("Response data=%s", data.toString());
                        }
                        // The same object is always passed on, so subscribers still receive error
                        // responses and must check the code themselves.
                        return data;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }
}
