/*
 * Retrofit service interface for the lottery endpoints: five GET calls fetch gold and kito box
 * info, the latest gifts, the user's own gifts and the lucky-bag ranking, and two POST calls run a
 * gold or kito draw with a map sent as the request body. Every call returns an RxJava Observable
 * of the shared HttpResponse wrapper, which emits one response per request.
 */
package com.melnotia.maimai.lottery.api;

import com.melnotia.maimai.lottery.bean.GiftsItem;
import com.melnotia.maimai.lottery.bean.LotteryInfo;
import com.melnotia.maimai.lottery.bean.LotteryResultInfo;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Package-private, so only code in this package, such as LotteryRequests and
 * LotteryRetrofitManager, can reference it.
 */
interface LotteryApi {
    /**
     *  获取金宝箱请求数据
     */
    @Headers({"Accept:application/json;charset=UTF-8","Content-Encoding:gzip"})
    @GET("/wallet/lottery/gold/info")
    Observable<HttpResponse<LotteryInfo>> getGoldInfo();

    /**
     *  获取kito宝箱请求数据
     */
    @Headers({"Accept:application/json;charset=UTF-8","Content-Encoding:gzip"})
    @GET("/wallet/lottery/kito/info")
    Observable<HttpResponse<LotteryInfo>> getKitoInfo();

    /**
     *  获取最新宝箱
     */
    @Headers({"Accept:application/json;charset=UTF-8","Content-Encoding:gzip"})
    @GET("/wallet/lottery/latest")
    Observable<HttpResponse<List<GiftsItem>>> getLatestGifts();

    /**
     *  获取我的宝箱
     */
    @Headers({"Accept:application/json;charset=UTF-8","Content-Encoding:gzip"})
    @GET("/wallet/lottery/myList")
    Observable<HttpResponse<List<GiftsItem>>> getMyGifts();

    /**
     *  福袋排行榜
     */
    @Headers({"Accept:application/json;charset=UTF-8","Content-Encoding:gzip"})
    @GET("/wallet/lottery/rank/luckyBags")
    Observable<HttpResponse<List<GiftsItem>>> getLuckyBagRank();

    /**
     * 玩金宝箱，返回抽奖结果
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/wallet/lottery/gold/run")
    Observable<HttpResponse<LotteryResultInfo>> runGoldLottery(@Body Map<String, Object> params);

    /**
     * 玩kito宝箱，返回抽奖结果
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/wallet/lottery/kito/run")
    Observable<HttpResponse<LotteryResultInfo>> runKitoLottery(@Body Map<String, Object> params);


}
