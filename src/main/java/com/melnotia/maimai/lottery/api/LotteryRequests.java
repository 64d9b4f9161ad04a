/*
 * Static entry points for lottery requests: each method takes the LotteryApi service from the
 * LotteryRetrofitManager singleton, issues one call and passes the stream through the shared
 * response transformer before returning it. The two draw methods build a body map whose only key
 * is "num", carrying the number of draws.
 */
package com.melnotia.maimai.lottery.api;

import com.melnotia.maimai.lottery.bean.GiftsItem;
import com.melnotia.maimai.lottery.bean.LotteryInfo;
import com.melnotia.maimai.lottery.bean.LotteryResultInfo;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ResponseTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryRequests {

    /**
     * Looked up on every call rather than cached here; the manager builds its instance on first
     * use.
     */
    private static LotteryApi getApi() {
        return LotteryRetrofitManager.getInstance().getApiService();
    }

    /**
     * 金宝箱页面数据
     */
    public static Observable<HttpResponse<LotteryInfo>> fetchGoldInfo() {
        // Nothing is sent until a caller subscribes; compose only wraps the stream.
        return getApi().getGoldInfo()
                .compose(ResponseTransformer.responseTransformer());
    }

    /**
     * kito宝箱页面数据
     */
    public static Observable<HttpResponse<LotteryInfo>> fetchKitoInfo() {
        return getApi().getKitoInfo()
                .compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取最新宝箱
     */
    public static Observable<HttpResponse<List<GiftsItem>>> fetchLatestGifts() {
        return getApi().getLatestGifts()
                .compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取我的宝箱
     */
    public static Observable<HttpResponse<List<GiftsItem>>> fetchMyGifts() {
        return getApi().getMyGifts()
                .compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 获取福袋排名
     */
    public static Observable<HttpResponse<List<GiftsItem>>> fetchLuckyBagRank() {
        return getApi().getLuckyBagRank()
                .compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 玩金宝箱
     */
    public static Observable<HttpResponse<LotteryResultInfo>> playGoldLottery(int count) {
        // The count goes in unchecked, so a value of 0 or a negative number reaches the server as
        // given.
        Map<String, Object> params = new HashMap<>();
        params.put("num", count);
        return getApi().runGoldLottery(params)
                .compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 玩kito宝箱
     */
    public static Observable<HttpResponse<LotteryResultInfo>> playKitoLottery(int count) {
        // Same body shape as the gold draw; only the endpoint differs.
        Map<String, Object> params = new HashMap<>();
        params.put("num", count);
        return getApi().runKitoLottery(params)
                .compose(ResponseTransformer.responseTransformer());
    }


}
