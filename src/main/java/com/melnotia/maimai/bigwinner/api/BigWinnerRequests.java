/*
 * Wraps each big winner endpoint in a static call that builds the request body map, fetches the
 * shared API proxy and applies the common response transformer. Callers get back the transformed
 * Observable and subscribe to it themselves.
 */
package com.melnotia.maimai.bigwinner.api;

import com.melnotia.maimai.bigwinner.bean.BigWinnerGame;
import com.melnotia.maimai.bigwinner.bean.BigWinnerInfo;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRank;
import com.melnotia.maimai.bigwinner.bean.BigWinnerRecord;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ResponseTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigWinnerRequests {

    /**
     * The proxy is looked up on every call rather than kept here, so the lazily built singleton
     * manager is created by the first request.
     */
    private static BigWinnerApi api() {
        return BigWinnerRetrofitManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<BigWinnerGame>> createGame(int consumeAmount) {
        // consumeAmount is passed through as given, with no range check at this layer.
        Map<String, Object> params = new HashMap();
        params.put("consumeAmount", consumeAmount);
        return api().createGame(params)
                .compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> cancelGame(final long gameId) {
        // gameId is boxed as a Long; cancel, start, apply and leave all send this same single-key
        // body and differ only in the endpoint called.
        Map<String, Object> params = new HashMap();
        params.put("gameId", gameId);
        return api().cancelGame(params)
                .compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> startGame(final long gameId) {
        Map<String, Object> params = new HashMap();
        params.put("gameId", gameId);
        return api().startGame(params)
                .compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<BigWinnerInfo>> getBigWinnerInfo() {

        // GET calls take no body, so only the transformer is added.
        return api().getBigWinnerInfo()
                .compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> applyGame(final long gameId) {
        Map<String, Object> params = new HashMap();
        params.put("gameId", gameId);
        return api().applyGame(params)
                .compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> leaveGame(final long gameId) {
        Map<String, Object> params = new HashMap();
        params.put("gameId", gameId);
        return api().leaveGame(params)
                .compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<BigWinnerRecord>>> getRecords() {

        return api().getRecords()
                .compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<BigWinnerRank>>> getRank() {

        return api().getRank()
                .compose(ResponseTransformer.responseTransformer());
    }

}
